package com.netease.android.cloud.push.data;

import org.json.JSONObject;

/**
 * A new push message arrived; carries the user's unread message count.
 */
public final class ResponseMessage extends Response {
    /** -1 when the message does not tell. */
    public int unreadCount = -1;

    /**
     * Reads "no_read_num" from "data". If "data" is absent, the count stays -1.
     */
    @Override
    public Response fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (null != data) {
            this.unreadCount = data.optInt("no_read_num", -1);
        }
        return this;
    }
}
