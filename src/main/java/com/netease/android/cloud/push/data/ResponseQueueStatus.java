/*
 * Wraps a DataQueueStatus parsed from the data object. fromJson returns null and leaves
 * dataQueueStatus unset when data is missing, so callers must check the result.
 */
package com.netease.android.cloud.push.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ResponseQueueStatus extends Response {

    public DataQueueStatus dataQueueStatus;

    @Override
    public ResponseQueueStatus fromJson(@NonNull JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (null == data) return null;

        this.dataQueueStatus = new DataQueueStatus().fromJson(data);
        return this;
    }
}
