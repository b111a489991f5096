package com.netease.android.cloud.push.data;

import app.cloud.client.core.plugin.account.data.PushMessage;

import com.eldanex.storage.GsonUtils;

import org.json.JSONObject;

/**
 * A new push message arrived; carries the user's unread message count.
 */
public final class ResponseMessage extends Response {
    /** -1 when the message does not tell. */
    public int unreadCount = -1;

    /** The message itself: data.message, or data when that is absent; never null. */
    public PushMessage notifyMessage = new PushMessage();

    /**
     * Reads "no_read_num" from "data". If "data" is absent, the count stays -1.
     */
    @Override
    public Response fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (null != data) {
            this.unreadCount = data.optInt("no_read_num", -1);
            JSONObject message = data.optJSONObject("message");
            PushMessage parsed = GsonUtils.fromJson((message != null ? message : data).toString(), PushMessage.class);
            if (parsed != null) {
                this.notifyMessage = parsed;
            }
        }
        return this;
    }
}
