/*
 * Reads the strategy string from JSON object text. build never returns null, and strategy stays
 * null when the text is empty or unparsable or lacks the key.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class ChannelInfo {
    public String strategy;

    public static ChannelInfo build(String json) {
        ChannelInfo info = new ChannelInfo();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonOrgUtils.createJsonObject(json);
            if (jsonObject != null) {
                if (jsonObject.has("strategy")) {
                    info.strategy = JsonOrgUtils.getString(jsonObject, "strategy");
                }
            }
        }

        return info;
    }
}
