/*
 * Stores the outcome of applying one plugin patch: MD5 values of the old plugin, the new plugin
 * and the patch, the patch path, a result message and the time it was applied. String getters
 * return an empty string for null.
 */
package com.eldanex.gamesdk.entity;

/**
 * 功能：用于记录Plugin差分包应用安装时的结果
 */
public class WLApplyPatchInfo {

    //当前Plugin的MD5值
    public String oldPluginMD5;
    //差分后新Plugin的MD5值
    public String newPluginMD5;
    //差分包的路径
    public String patchPath;
    //差分包的MD5值
    public String patchMD5;
    //差分包最终的结果
    public String message;
    //应用安装差分包时的时间戳
    public long applyTime;

    /**
     * Returns an empty string rather than null when no MD5 was recorded.
     */
    public String getOldPluginMD5() {
        return oldPluginMD5 == null ? "" : oldPluginMD5;
    }

    public void setOldPluginMD5(String oldPluginMD5) {
        this.oldPluginMD5 = oldPluginMD5;
    }

    public String getNewPluginMD5() {
        return newPluginMD5 == null ? "" : newPluginMD5;
    }

    public void setNewPluginMD5(String newPluginMD5) {
        this.newPluginMD5 = newPluginMD5;
    }

    public String getPatchPath() {
        return patchPath == null ? "" : patchPath;
    }

    public void setPatchPath(String patchPath) {
        this.patchPath = patchPath;
    }

    public String getPatchMD5() {
        return patchMD5 == null ? "" : patchMD5;
    }

    public void setPatchMD5(String patchMD5) {
        this.patchMD5 = patchMD5;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Reads 0 until setApplyTime is called or the field is written; nothing here supplies the
     * current time.
     */
    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }
}
