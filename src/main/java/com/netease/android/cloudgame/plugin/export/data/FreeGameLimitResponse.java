/*
 * Server reply whose optional params object carries the game_try_expired_alarm text; params is
 * null when the reply has no such object, so check it before reading the text.
 */
package com.netease.android.cloudgame.plugin.export.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

public class FreeGameLimitResponse extends SimpleHttp.Response {
    @SerializedName("params")
    @Nullable
    public Params params;

    public static  final class Params {
        @SerializedName("game_try_expired_alarm")
        public String tryExpiredAlarm;

    }
}
