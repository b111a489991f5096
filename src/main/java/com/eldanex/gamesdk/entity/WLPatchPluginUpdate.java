/*
 * Describes one patch-mode plugin update: WLUpdateBase's fields plus the patch file's path, MD5
 * and size, with null-safe getters and a copy method.
 */
package com.eldanex.gamesdk.entity;

public final class WLPatchPluginUpdate extends WLUpdateBase {
    public String patchPath; //下载的文件地址
    public String patchMD5; //文件md5
    public int patchFileSize = 0;

    /**
     * Copies by reading the raw fields, not the getters, so a null path, MD5 or name stays null in
     * the copy instead of becoming an empty string. Every copied value is a String or a primitive,
     * so later edits to either object do not affect the other.
     */
    public WLPatchPluginUpdate cloneOne() {
        WLPatchPluginUpdate clone = new WLPatchPluginUpdate();
        clone.setPluginName(pluginName);
        clone.setUpdateType(updateType);
        clone.setVersionCode(versionCode);
        clone.setChannelId(channelId);
        clone.setTenantKey(tenantKey);
        clone.setUpdateNote(updateNote);
        clone.setForceUpdate(isForceUpdate);
        clone.setVersionName(versionName);
        clone.setPatchPath(patchPath);
        clone.setPatchMD5(patchMD5);
        clone.setPatchFileSize(patchFileSize);
        return clone;
    }

    public int getPatchFileSize() {
        return patchFileSize;
    }

    public String getPatchMD5() {
        return patchMD5 == null ? "" : patchMD5;
    }

    public String getPatchPath() {
        return patchPath == null ? "" : patchPath;
    }

    public void setPatchFileSize(int patchFileSize) {
        this.patchFileSize = patchFileSize;
    }

    public void setPatchMD5(String patchMD5) {
        this.patchMD5 = patchMD5;
    }

    public void setPatchPath(String patchPath) {
        this.patchPath = patchPath;
    }
}
