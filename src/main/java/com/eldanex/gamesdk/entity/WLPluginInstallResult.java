/*
 * Holds the progress and outcome of installing one plugin: current step, timing, retry and install
 * counts, version, error code, channel and download progress. It also has a method that copies it
 * field by field.
 */
package com.eldanex.gamesdk.entity;

public class WLPluginInstallResult {

    public WLPluginInstallResult(String pluginName) {
        this.pluginName = pluginName;
    }


    public String pluginName;
    public int installResultCode;
    //当前过程
    public String currentStep;
    //时间信息
    public String timeInfo;
    //安装用时
    public long installTime;
    //重复执行次数
    public int repeatCount;
    //该插件版本
    public String currentVersion;
    //错误码
    public int errorCode;
    //自定义消息
    public String extraMsg;
    //渠道
    public String channel;
    //安装次数
    public int installCount;

    //下载进度
    public float downloadProgress;

    /**
     * Copies all twelve fields. Each one is a String or a primitive, so the copy shares no mutable
     * state with the original, and the source can keep changing after a copy is handed out.
     * pluginName is set by the constructor and then assigned again.
     */
    public WLPluginInstallResult cloneOne() {
        WLPluginInstallResult result = new WLPluginInstallResult(pluginName);
        result.pluginName = this.pluginName;
        result.installResultCode = this.installResultCode;
        result.currentStep = this.currentStep;
        result.timeInfo = this.timeInfo;
        result.installTime = this.installTime;
        result.repeatCount = this.repeatCount;
        result.currentVersion = this.currentVersion;
        result.errorCode = this.errorCode;
        result.extraMsg = this.extraMsg;
        result.channel = this.channel;
        result.installCount = this.installCount;
        result.downloadProgress = this.downloadProgress;
        return result;
    }
}
