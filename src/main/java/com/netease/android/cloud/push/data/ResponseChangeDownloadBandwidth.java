/*
 * Reads two bandwidth rates from the message's data object, then lets the base class store the raw
 * text. It returns what super returns, which is this same instance.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONObject;

final public class ResponseChangeDownloadBandwidth extends Response {
    public int downloadBandwidthRate;
    public int adjustDownloadBandwidthRate;

    @Override
    public Response fromJson(JSONObject json) {
        JSONObject dataJson = json.optJSONObject("data");
        // Both rates default to 0 when data or either key is missing.
        if (dataJson != null) {
            this.downloadBandwidthRate = dataJson.optInt("download_bandwidth_rate", 0);
            this.adjustDownloadBandwidthRate = dataJson.optInt("after_adjustment_download_rate", 0);
        }
        // Calling super after the fields are read has no effect on them, since the base call only
        // records jsonString.
        Response response = super.fromJson(json);
        return response;
    }

    public final int getAdjustDownloadBandwidthRate() {
        return this.adjustDownloadBandwidthRate;
    }


    public final int getDownloadBandwidthRate() {
        return this.downloadBandwidthRate;
    }

    public final void setAdjustDownloadBandwidthRate(int adjustDownloadBandwidthRate) {
        this.adjustDownloadBandwidthRate = adjustDownloadBandwidthRate;
    }

    public final void setDownloadBandwidthRate(int downloadBandwidthRate) {
        this.downloadBandwidthRate = downloadBandwidthRate;
    }
}
