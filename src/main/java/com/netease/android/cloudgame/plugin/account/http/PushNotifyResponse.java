/*
 * Holds a server reply for push messages; Gson fills the message list and the unread count from
 * the messages and no_read_num keys.
 */
package com.netease.android.cloudgame.plugin.account.http;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.cloud.client.core.plugin.account.data.PushMessage;

import java.util.ArrayList;

public final class PushNotifyResponse extends SimpleHttp.Response {
    @SerializedName("messages")
    public ArrayList<PushMessage> messageList;

    /**
     * Stays 0 when the reply has no no_read_num key.
     */
    @SerializedName("no_read_num")
    public int unreadCount;

    public final ArrayList<PushMessage> getMessageList() {
        return this.messageList;
    }

    public final int getUnreadCount() {
        return this.unreadCount;
    }

    public final void setMessageList(ArrayList<PushMessage> arrayList) {
        this.messageList = arrayList;
    }


    public final void setUnreadCount(int n) {
        this.unreadCount = n;
    }
}
