/*
 * Result record passed to WLPluginUpdateListener.onUpdateResult; the constructor sets only the
 * plugin name and result code, and the other fields stay null or zero until callers assign them
 * directly.
 */
package com.eldanex.gamesdk.entity;

public class WLPluginUpdateResult {

    public WLPluginUpdateResult(String pluginName, int updateResultCode) {
        this.pluginName = pluginName;
        this.updateResultCode = updateResultCode;
    }

    public String pluginName;
    public int updateResultCode;
    public String fromVersionName;
    public String fromVersionCode;
    public String toVersionName;
    public String toVersionCode;
    public String updateNote;
    public int errorCode;
    public String extraMsg;
}
