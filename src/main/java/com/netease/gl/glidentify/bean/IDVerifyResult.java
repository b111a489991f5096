/*
 * Parses an identity-verification reply: whether it matched, an error code, a message, the
 * remaining attempt count and one optional action button. Each field is set only when its key
 * exists, so missing keys leave match false, errCode and remainNum 0, and the strings null.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class IDVerifyResult {
    public boolean match;
    public int errCode;
    public String msg;
    //剩余次数
    public int remainNum;
    public String actionUrl;
    public String actionContent;
    /**
     * Stays false unless the first button supplies enable, so a reply without buttons yields an
     * action that cannot be clicked.
     */
    public boolean actionEnable = false;// 标记下是否可以点击

    /**
     * Empty text, or text that is not an object, returns a default instance, never null.
     */
    public static IDVerifyResult build(String json) {
        IDVerifyResult idVerifyResult = new IDVerifyResult();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonOrgUtils.createJsonObject(json);
            if (jsonObject != null) {
                if (jsonObject.has("errCode")) {
                    idVerifyResult.errCode = JsonOrgUtils.getInt(jsonObject, "errCode");
                }
                if (jsonObject.has("match")) {
                    idVerifyResult.match = JsonOrgUtils.getBoolean(jsonObject, "match");
                }
                if (jsonObject.has("msg")) {
                    idVerifyResult.msg = JsonOrgUtils.getString(jsonObject, "msg");
                }
                if (jsonObject.has("remainNum")) {
                    idVerifyResult.remainNum = JsonOrgUtils.getInt(jsonObject, "remainNum");
                }
                // Only the first element of buttons is read: its target becomes actionUrl and its
                // text becomes actionContent. Any further buttons are ignored.
                if (jsonObject.has("buttons")) {
                    JSONArray jsonArray = JsonOrgUtils.getJsonArray(jsonObject, "buttons");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject buttonJson = JsonOrgUtils.getJsonObject(jsonArray, 0);
                        if (buttonJson != null) {
                            if (buttonJson.has("enable")) {
                                idVerifyResult.actionEnable = JsonOrgUtils.getBoolean(buttonJson, "enable");
                            }
                            if (buttonJson.has("target")) {
                                idVerifyResult.actionUrl = JsonOrgUtils.getString(buttonJson, "target");
                            }
                            if (buttonJson.has("text")) {
                                idVerifyResult.actionContent = JsonOrgUtils.getString(buttonJson, "text");
                            }
                        }
                    }
                }
            }
        }
        return idVerifyResult;
    }
}
