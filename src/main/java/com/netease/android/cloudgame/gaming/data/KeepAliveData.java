/*
 * Gson model of a keep-alive response that carries only the remaining keep-alive time, read
 * through a single getter.
 */
package com.netease.android.cloudgame.gaming.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class KeepAliveData extends SimpleHttp.Response {
    @SerializedName("keep_alive_time_left")
    public long keepAliveTimeLeft;

    public final long getKeepAliveTimeLeft() {
        return this.keepAliveTimeLeft;
    }
}
