/*
 * Incoming "info" message whose fromJsonData flattens data.game_info into one comma-joined string:
 * container, encoder, then host if present. For example, container "a", encoder "b" and host "h"
 * give "a,b,h", and without host the result is "a,b". Without game_info, info stays null.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import org.json.JSONObject;

public final class InfoData extends Data {
    public String info;

    public InfoData(String id) {
        super(id);
    }

    @Override
    public Data fromJsonData(JSONObject data) {
        if (data != null) {
            JSONObject json = data.optJSONObject("game_info");
            if (json != null) {
                info = json.optString("container") + ","
                        + json.optString("encoder");

                if(json.has("host")) {
                    info += "," + json.optString("host");
                }
            }
        }
        return this;
    }

    public final String getInfo() {
        return this.info;
    }

    @Override
    public String getOperate() {
        return "info";
    }

    public final void setInfo(String info) {
        this.info = info;
    }
}
