/*
 * Reads a user's follower count, user id and relation code from the data object. The constructor
 * and fromJson share the defaults "" and 4, so a missing key gives the same value as a fresh
 * instance.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONObject;

public final class ResponseUserFollow extends Response {
    public int totalFans;

    public String userId;

    public int relation;

    public final int getTotalFans() {
        return this.totalFans;
    }

    public final void setTotalFans(int totalFans) {
        this.totalFans = totalFans;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final int getRelation() {
        return this.relation;
    }

    public final void setRelation(int relation) {
        this.relation = relation;
    }

    @Override
    public Response fromJson(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (null != data) {
            // follower_count defaults to 0 when missing.
            this.totalFans = data.optInt("follower_count");
            // optString returns "" for a missing key, matching the constructor default.
            String userId = data.optString("user_id");
            this.userId = userId;
            // Falls back to 4, the value the constructor sets.
            this.relation = data.optInt("user_relation", 4);
        }

        return this;
    }

    public ResponseUserFollow() {
        super();
        this.userId = "";
        this.relation = 4;
    }
}
