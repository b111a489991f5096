/*
 * Reads a user level from data.level after the base class parses the outer message. A missing key
 * yields 0, and a missing data object leaves the previous value, which is 0 for a new instance.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONObject;

public final class ResponseUserLevel extends Response {
    public int userLevel;

    public final int getUserLevel() {
        return this.userLevel;
    }

    public final void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    @Override
    public Response fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (null != data) {
            this.userLevel = data.optInt("level", 0);
        }

        return this;
    }
}
