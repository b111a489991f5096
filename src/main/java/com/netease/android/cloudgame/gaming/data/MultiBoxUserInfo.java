/*
 * Response model for a multi-box user. Three fields come from JSON under explicit keys: the
 * payment user name, the key and the "_id" value. Two more fields carry no SerializedName. Gson
 * fills them only from JSON keys spelled exactly like the field names, and callers can otherwise
 * set them through the setters. Every accessor reads or writes one public field with no checks.
 */
package com.netease.android.cloudgame.gaming.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class MultiBoxUserInfo extends SimpleHttp.Response {
    @SerializedName("m_pay_username")
    public String mPayUserName;
    @SerializedName("key")
    public String multiBoxKey;
    @SerializedName("_id")
    public String userId;

    /**
     * Without an annotation, Gson looks for the literal key "multiBoxing"; if that key is absent
     * the value stays false until setMultiBoxing is called.
     */
    public boolean multiBoxing;

    /**
     * Likewise filled only from a "elapsedRealtime" key or by setElapsedRealtime; nothing in this
     * class reads or interprets the value.
     */
    public long elapsedRealtime;

    public final String getMPayUserName() {
        return this.mPayUserName;
    }

    public final String getMultiBoxKey() {
        return this.multiBoxKey;
    }

    public final boolean getMultiBoxing() {
        return this.multiBoxing;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setElapsedRealtime(long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
    }

    public final void setMPayUserName(String mPayUserName) {
        this.mPayUserName = mPayUserName;
    }

    public final void setMultiBoxKey(String multiBoxKey) {
        this.multiBoxKey = multiBoxKey;
    }

    public final void setMultiBoxing(boolean multiBoxing) {
        this.multiBoxing = multiBoxing;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final long getElapsedRealtime() {
        return this.elapsedRealtime;
    }
}
