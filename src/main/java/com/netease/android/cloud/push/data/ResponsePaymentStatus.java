/*
 * Reads order_id and status from the message's data object. Unlike most of its siblings, fromJson
 * returns null rather than itself when data is missing, so callers must check the result.
 */
package com.netease.android.cloud.push.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ResponsePaymentStatus extends Response {

    public String order_id;

    public String status;

    @Override
    public ResponsePaymentStatus fromJson(@NonNull JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) return null;
        // optString gives an empty string, not null, for a missing key.
        order_id = data.optString("order_id");
        status = data.optString("status");
        return this;
    }
}
