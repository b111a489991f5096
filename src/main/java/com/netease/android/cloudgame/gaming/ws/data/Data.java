/*
 * Base of the message types: each subclass names its "op" through getOperate, and toString writes
 * the optional id and the op, with a "data" object added where a subclass needs one. fromJson
 * parses an incoming text and hands its "data" object to the subclass chosen by "op".
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Data implements Serializable {
    @Nullable
    public String id = null;

    public Data() {
    }

    public Data(@Nullable String id) {
        this.id = id;
    }

    public abstract String getOperate();

    /**
     * Returns null for empty text, for text whose first character is not '{' (so leading
     * whitespace is rejected), for invalid JSON, for "pong", which is only logged, and for unknown
     * ops. A missing id becomes "", and data may be null for the subclass to handle.
     */
    public static Data fromJson(String message) {
        // not empty
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        // {...
        if ('{' != message.charAt(0)) {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(message);
        } catch (JSONException e) {
            Logger.printError(e);
            return null;
        }
        String operate = jsonObject.optString("op", "");
        String id = jsonObject.optString("id", "");
        JSONObject data = jsonObject.optJSONObject("data");
        switch (operate) {
            case "offer":
                return new OfferData(id).fromJsonData(data);
            case "input":
                // Unlike the other cases, this one passes the data object to the constructor and
                // drops the message id.
                return new ServerInputData(data);
            case "pong":
                Logger.logInfo(message);
                break;
            case "result":
                return new ResultData(id).fromJsonData(data);
            case "error":
                return new ErrorData(id).fromJsonData(data);
            case "close":
                return new CloseData().fromJsonData(data);
            case "info":
                return new InfoData(id).fromJsonData(data);
            default:
                break;
        }
        return null;
    }

    /**
     * The default ignores the payload; subclasses that read fields override it.
     */
    public Data fromJsonData(@Nullable JSONObject data) {
        return this;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @NonNull
    public JSONObject getObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Leaves out id when it is null or empty, such as the "" given to parsed messages that
            // had none.
            if (!TextUtils.isEmpty(getId())) {
                jsonObject.put("id", getId());
            }
            jsonObject.put("op", getOperate());
        } catch (JSONException ignore) {
        }
        return jsonObject;
    }

    @NonNull
    public JSONObject getObject(String key, String value) {
        JSONObject jsonObject = getObject();
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put(key, value);
            jsonObject.put("data", dataObject);
        } catch (JSONException ignore) {
        }
        return jsonObject;
    }

    @Override
    @NonNull
    public String toString() {
        return getObject().toString();
    }
}
