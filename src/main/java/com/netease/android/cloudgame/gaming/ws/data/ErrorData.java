/*
 * Incoming "error" message. fromJsonData copies "errcode" into code and "errmsg" into message;
 * missing keys give 0 and "", and a missing data object leaves 0 and null.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class ErrorData extends Data {

    public int code;
    public String message;

    public ErrorData(String id) {
        super(id);
    }

    @Override
    public ErrorData fromJsonData(@Nullable JSONObject j) {
        if (j == null) {
            return this;
        }
        code = j.optInt("errcode");
        message = j.optString("errmsg");
        return this;
    }

    @Override
    public String getOperate() {
        return "error";
    }
}
