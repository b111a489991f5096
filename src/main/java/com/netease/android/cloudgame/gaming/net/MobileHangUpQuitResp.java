package com.netease.android.cloudgame.gaming.net;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * Reply to ending a mobile game's hang-up: how long the last hang-up ran, in seconds, and whether
 * the user has already been told of it.
 */
public class MobileHangUpQuitResp extends SimpleHttp.Response {

    @SerializedName("last_hang_up_time")
    public long lastHangUpTime;

    @SerializedName("is_last_read")
    public boolean lastRead;

    public long getLastHangUpTime() {
        return lastHangUpTime;
    }

    public boolean isLastRead() {
        return lastRead;
    }
}
