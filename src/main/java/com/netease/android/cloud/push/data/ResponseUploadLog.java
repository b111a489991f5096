/*
 * Holds a log upload request: a user id, a token, a start and end time window, and a network
 * value, all read from the data object. isValid checks the window. parseBundle and fromBundle copy
 * fields to and from a PersistableBundle under the key constants, so the request can be stored and
 * rebuilt later.
 */
package com.netease.android.cloud.push.data;

import android.os.PersistableBundle;

import org.json.JSONObject;

public final class ResponseUploadLog extends Response {
    public static final UploadLogCompanion Companion;
    static {
        UploadLogCompanion companion = new UploadLogCompanion();
        Companion = companion;
    }

    public long startTime;
    public long endTime;
    public int network;
    public String token;
    public String userId;
    public final static String USER_ID = "user_id";
    public final static String START_TIME = "start_time";
    public final static String END_TIME = "end_time";
    public final static String NETWORK = "network";
    public final static String TOKEN = "token";

    public final long getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(long millisec) {
        this.startTime = millisec;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final void setEndTime(long millisec) {
        this.endTime = millisec;
    }

    public final int getNetwork() {
        return this.network;
    }

    public final void setNetwork(int network) {
        this.network = network;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }


    public final boolean isValid() {
        // startTime must be at least 1 and endTime strictly later. For example, 100 to 200 passes,
        // 0 to 200 fails, and 200 to 200 fails. Missing JSON times parse as 0 and so fail.
        return 1L <= this.startTime && this.endTime > this.startTime;
    }

    public final PersistableBundle parseBundle() {
        // network is not written, so an instance rebuilt with fromBundle keeps its own network
        // value.
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(USER_ID, this.userId);
        bundle.putLong(START_TIME, this.startTime);
        bundle.putLong(END_TIME, this.endTime);
        bundle.putString(TOKEN, this.token);
        return bundle;
    }

    public final ResponseUploadLog fromBundle(PersistableBundle bundle) {
        // Current field values serve as fallbacks, so keys absent from the bundle leave the fields
        // unchanged.
        this.userId = bundle.getString(USER_ID, this.userId);
        this.startTime = bundle.getLong(START_TIME, this.startTime);
        this.endTime = bundle.getLong(END_TIME, this.endTime);
        this.token = bundle.getString(TOKEN, this.token);
        return this;
    }

    @Override
    public Response fromJson(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (null != data) {
            // Missing keys give empty strings and 0, not null. Without a data object the fields
            // keep their previous values.
            this.userId = data.optString("user_id", "");
            this.startTime = data.optLong("start_time", 0L);
            this.endTime = data.optLong("end_time", 0L);
            this.network = data.optInt("network", 0);
            this.token = data.optString("token", "");
        }

        return this;
    }

    public static final class UploadLogCompanion {
        public UploadLogCompanion() {
        }
    }
}
