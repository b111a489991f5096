/*
 * Gson model of the hang-up session state: a status string, a halt begin and end time, and a
 * closed code. The three status checks compare the string against the literals "playing",
 * "halting" and "closed". isInValidData flags a response with an empty status or a non-positive
 * begin or end.
 */
package com.netease.android.cloudgame.gaming.net;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

public class HangUpResponse extends SimpleHttp.Response {

    @SerializedName("status")
    public String status;

    @SerializedName("halt_begin_time")
    public long begin;

    @SerializedName("halt_end_time")
    public long end;

    @SerializedName("closed_code")
    public int code;

    /**
     * 在玩
     */
    public boolean isPlaying() {
        // The literal is the receiver of equals, so a null status simply returns false here and in
        // the other two checks.
        return "playing".equals(status);
    }

    /**
     * 挂起中
     */
    public boolean isHalting() {
        return "halting".equals(status);
    }

    /**
     * 会话已销毁
     */
    public boolean isClosed() {
        return "closed".equals(status);
    }

    public boolean isInValidData() {
        // For example, status "halting" with begin 0 counts as invalid even though the status
        // itself is set.
        return TextUtils.isEmpty(status) || begin <= 0 || end <= 0;
    }
}
