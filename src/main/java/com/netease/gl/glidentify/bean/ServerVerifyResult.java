/*
 * Parses the server's verification reply: whether checking applies, success, adulthood, an error
 * code, a message and one optional action button. build sets each field only when its key exists.
 * The getters turn null strings into empty ones for display.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerVerifyResult {
    /**
     * 是否进行校验
     */
    public boolean check;

    /**
     * 按钮显示的文字
     */
    public String actionContent;
    /**
     * 按钮是否可以触发动作
     */
    public boolean actionEnable = false;
    /**
     * 按钮的跳转动作
     */
    public String actionUrl;
    // 是否成年
    public boolean adult;
    /**
     * 相关的错误码，一般代表验证错误
     */
    public int errCode = Integer.MIN_VALUE;
    //成功的标志
    public boolean valid;
    public String msg;

    /**
     * Empty text, or text that is not an object, returns a default instance with check, valid and
     * adult all false.
     */
    public static ServerVerifyResult build(String json) {
        ServerVerifyResult result = new ServerVerifyResult();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonOrgUtils.createJsonObject(json);
            if (jsonObject != null) {
                if (jsonObject.has("check")) {
                    result.check = JsonOrgUtils.getBoolean(jsonObject, "check");
                }
                if (jsonObject.has("valid")) {
                    result.valid = JsonOrgUtils.getBoolean(jsonObject, "valid");
                }
                if (jsonObject.has("msg")) {
                    result.msg = JsonOrgUtils.getString(jsonObject, "msg");
                }
                if (jsonObject.has("adult")) {
                    result.adult = JsonOrgUtils.getBoolean(jsonObject, "adult");
                }
                // errCode starts at Integer.MIN_VALUE, so a caller can tell a reply without
                // errCode from one carrying 0; when the key exists, that value replaces it.
                if (jsonObject.has("errCode")) {
                    result.errCode = JsonOrgUtils.getInt(jsonObject, "errCode");
                }
                // Only the first button counts. actionEnable stays false unless that button
                // supplies enable, and its target and text fill actionUrl and actionContent.
                if (jsonObject.has("buttons")) {
                    JSONArray jsonArray = JsonOrgUtils.getJsonArray(jsonObject, "buttons");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject buttonJson = JsonOrgUtils.getJsonObject(jsonArray, 0);
                        if (buttonJson != null) {
                            if (buttonJson.has("enable")) {
                                result.actionEnable = JsonOrgUtils.getBoolean(buttonJson, "enable");
                            }
                            if (buttonJson.has("target")) {
                                result.actionUrl = JsonOrgUtils.getString(buttonJson, "target");
                            }
                            if (buttonJson.has("text")) {
                                result.actionContent = JsonOrgUtils.getString(buttonJson, "text");
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each of these getters returns an empty string instead of null, so callers can display or
     * compare the value without a null check. A present empty value is returned unchanged.
     */
    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public String getActionContent() {
        return actionContent == null ? "" : actionContent;
    }

    public String getActionUrl() {
        return actionUrl == null ? "" : actionUrl;
    }
}
