/*
 * Carries one record of a plugin download problem: plugin name, retry count, message and a
 * WLUpdateBase. String getters give an empty string for null, and the count starts at 0.
 */
package com.eldanex.gamesdk.entity;

/**
 * 功能：记录下载插件的过程中的错误信息
 */
public class PluginDownloadResult {

    public String pluginName;
    public int retryDownloadCount;
    public String message;
    public WLUpdateBase updateBase;

    public String getPluginName() {
        return pluginName == null ? "" : pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public int getRetryDownloadCount() {
        return retryDownloadCount;
    }

    public void setRetryDownloadCount(int retryDownloadCount) {
        this.retryDownloadCount = retryDownloadCount;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Unlike the string getters, this returns the field as is, so it may be null.
     */
    public WLUpdateBase getUpdateBase() {
        return updateBase;
    }

    public void setUpdateBase(WLUpdateBase updateBase) {
        this.updateBase = updateBase;
    }
}
