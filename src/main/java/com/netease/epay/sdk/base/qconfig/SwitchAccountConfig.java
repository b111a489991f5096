/*
 * Keeps the raw account-switch config object and reads fields from it on demand. query hands a
 * fresh instance to ConfigQuery under a fixed key, and json stores the object. The getters return
 * defaults when nothing was stored.
 */
package com.netease.epay.sdk.base.qconfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SwitchAccountConfig implements IConfigFromJson {

    private JSONObject json;
    private Map<String, UrsErr> ursErrMap;

    @Override
    public IConfigFromJson json(JSONObject json) {
        this.json = json;
        return this;
    }

    public static SwitchAccountConfig query() {
        SwitchAccountConfig config = new SwitchAccountConfig();
        ConfigQuery.getInstance().queryCfg("NEP_SwitchAccount_Config", config);
        return config;
    }

    /**
     * Defaults to true only when no object was stored; a stored object without the key gives
     * false.
     */
    public boolean isEnableQuickSwitch() {
        if (json != null) {
            return json.optBoolean("enableQuickSwitch");
        }
        return true;
    }

    /**
     * Returns null when no object was stored, but "" when the object lacks the key.
     */
    public String getMailUrl() {
        if (json != null) {
            return json.optString("ursEmailForgetPasswordUrl");
        }
        return null;
    }

    public String getPhonelUrl() {
        if (json != null) {
            return json.optString("ursPhoneForgetPasswordUrl");
        }
        return null;
    }

    public UrsErr getUrsErrByCode(String code) {
        if (json == null) {
            return null;
        }
        // The map is built on the first call from the object stored at that moment, then reused.
        // For example, ursErr {"100":{...}} makes getUrsErrByCode("100") return an entry whose
        // code is "100".
        if (ursErrMap == null) {
            ursErrMap = new HashMap<>();
            final JSONObject ursMsg = json.optJSONObject("ursMsg");
            final JSONObject ursErr = json.optJSONObject("ursErr");
            if (ursErr != null) {
                Iterator<String> keys = ursErr.keys();
                while (keys.hasNext()) {
                    String codeKey = keys.next();
                    final JSONObject eJson = ursErr.optJSONObject(codeKey);
                    UrsErr e = new UrsErr(eJson, ursMsg);
                    e.code = codeKey;
                    ursErrMap.put(codeKey, e);
                }
            }
        }
        return ursErrMap.get(code);
    }


    public static class UrsErr {
        public String code;
        public String msg;
        public boolean isAlert;
        public String url;
        public String btnTitle;

        public UrsErr() {
        }

        public UrsErr(JSONObject json, JSONObject ursMsg) {
            // A null entry or a missing ursMsg leaves msg, url and btnTitle null and isAlert
            // false; only code is then set by the caller.
            if (json == null || ursMsg == null) {
                return;
            }
            // The entry's msg value is a key looked up in ursMsg, and an unknown key yields the
            // default Chinese text.
            msg = ursMsg.optString(json.optString("msg"), "系统错误，请稍后再试");
            isAlert = json.optBoolean("isAlert", false);
            url = json.optString("url");
            btnTitle = json.optString("btnTitle");
        }
    }
}
