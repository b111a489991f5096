/*
 * Incoming "close" message built by Data.fromJson; fromJsonData reads an integer "code", which
 * stays 0 when the key or the whole data object is missing.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class CloseData extends Data {

    public int code;

    @Override
    public CloseData fromJsonData(@Nullable JSONObject j) {
        if (j == null) {
            return this;
        }
        code = j.optInt("code");
        return this;
    }

    @Override
    public String getOperate() {
        return "close";
    }
}
