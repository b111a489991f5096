/*
 * Result of one plugin update check, passed to update listeners and kept in the manager's restart
 * list. The manager's update task reads resultCode: -2 ends its loop quietly, -1 counts as
 * failure, and 1 with needRestart is kept for restart.
 */
package com.calbetra.agileplugin;

/**
 * 插件升级信息
 */
public class PluginUpdateInfo {

    public String pluginName;
    public int resultCode;
    public String oldVersion = "";
    public String newVersion = "";
    public String errorMessage = "";
    public String downloadUrl = "";
    public String filePath = "";
    public int errorCode = 0;
    public Exception exception = null;
    public boolean needRestart = false;

    /**
     * The other fields keep their defaults: empty strings, errorCode 0, no exception and
     * needRestart false.
     */
    public PluginUpdateInfo(String name, int result_code) {
        this.pluginName = name;
        this.resultCode = result_code;
    }

    public PluginUpdateInfo(String name, int result_code, int errCode) {
        this.pluginName = name;
        this.resultCode = result_code;
        this.errorCode = errCode;
    }

    public PluginUpdateInfo(String name, int result_code, int error_code, Exception exception) {
        this.pluginName = name;
        this.resultCode = result_code;
        this.errorCode = error_code;
        this.exception = exception;
    }
}
