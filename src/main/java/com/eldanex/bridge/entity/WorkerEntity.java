/*
 * Describes a deferred report job: target URL, signing parameter, message, extra info, tag and
 * delay, with a completeness check and log helpers.
 */
package com.eldanex.bridge.entity;

import android.text.TextUtils;

public class WorkerEntity {

    public String url;
    public String signParam;
    public String reportMessage;
    public String extraInfo;
    public String workerTag;
    public long workerDelayTime = -1;

    @Override
    public String toString() {
        // Logs reportMessage.length(), or 0 when reportMessage is unset.
        return "WorkerEntity{" + "requestTag='" + workerTag + '\'' + ", url='" + url + '\'' + ", signParam='" + signParam + '\'' + ", reportMessage.length='" + (reportMessage == null ? 0 : reportMessage.length()) + '\'' + ", workerDelayTime=" + workerDelayTime + ", extraInfo='" + extraInfo + '\'' + '}';
    }

    /**
     * True only when url, signParam, reportMessage and workerTag are all non-empty; extraInfo and
     * workerDelayTime are not checked.
     */
    public boolean check(){
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(signParam) && !TextUtils.isEmpty(reportMessage) && !TextUtils.isEmpty(workerTag);
    }

    /**
     * Omits url, signParam and the message.
     */
    public String getLogInfo() {
        return "workerTag='" + workerTag + "\nextraInfo='" + extraInfo;
    }
}
