package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** Reply of /api/v2/game_time_remain: whether the game's play time is limited, and how much is left. */
public class TrialGameRemainResp extends SimpleHttp.Response {
    @SerializedName("is_limit")
    public boolean limit;
    /** Seconds left; null when the server sends none. */
    @SerializedName("limit_time")
    public Long limitTime;

    public boolean isLimit() {
        return limit;
    }

    public Long getLimitTime() {
        return limitTime;
    }
}
