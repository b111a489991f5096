/*
 * Server reply holding one value, yunxin_app_key, which Gson maps into yunxinAppKey.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class ResponseLiveSetting extends SimpleHttp.Response {
    @SerializedName("yunxin_app_key")
    public String yunxinAppKey;

    public final String getYunxinAppKey() {
        return this.yunxinAppKey;
    }

    public final void setYunxinAppKey(String str) {
        this.yunxinAppKey = str;
    }
}
