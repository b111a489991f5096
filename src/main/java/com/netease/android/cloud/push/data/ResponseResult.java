/*
 * Parses replies to requests. parseResult reads req_op from the data object to pick a subclass.
 * That subclass's fromJson then stores id, data and op and calls the parseJsonData hook, which
 * subclasses override to read their own fields. A reply without an id comes back as null.
 */
package com.netease.android.cloud.push.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ResponseResult extends Response {

    public static ResponseResult parseResult(@NonNull JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        String reqOp = "";
        if (data != null) reqOp = data.optString("req_op" ,"");
        ResponseResult msgData;
        // An unknown or missing req_op falls through to a plain ResponseResult, whose
        // parseJsonData does nothing.
        if (reqOp.equals("auth")) {
            msgData = new ResponseAuth();
        } else if (reqOp.equals("get_status")) {
            msgData = new ResponseGetStatus();
        } else if (reqOp.equals("enqueue")) {
            msgData = new ResponseQueue();
        } else {
            msgData = new ResponseResult();
        }
        // This returns null when the message has no id, whichever subclass was chosen.
        return msgData.fromJson(json);
    }

    public String id;   // msg id

    public String op;   // req op

    public JSONObject data;

    @Override
    public ResponseResult fromJson(@NonNull JSONObject json) {
        this.id = json.optString("id", "");
        this.data = json.optJSONObject("data");

        if (null != data) {
            this.op = data.optString("req_op","");
            // The hook runs after data and op are stored, so a subclass hook can read this.data.
            parseJsonData();
        }

        // For example, {"data":{...}} without an id gives "" here and so returns null, even though
        // data has already been parsed by the hook.
        return TextUtils.isEmpty(id) ? null : this;
    }

    /**
     * Hook for subclasses. fromJson calls it only when data is non-null.
     */
    public void parseJsonData() {

    }
}
