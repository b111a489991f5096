package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Success reply to a request, matched by id. info is the serving host as
 * "container,encoder[,host]" (same form as InfoData); null when the reply has no game_info.
 */
public class ResultData extends Data {
    @Nullable
    public String info;

    public ResultData(String id) {
        super(id);
    }

    @Override
    public ResultData fromJsonData(@Nullable JSONObject data) {
        info = ((InfoData) new InfoData(id).fromJsonData(data)).info;
        return this;
    }

    @Override
    public String getOperate() {
        return "result";
    }
}
