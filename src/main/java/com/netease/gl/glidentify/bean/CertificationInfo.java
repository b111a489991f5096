/*
 * Holds an action's validity period and check token parsed from a server JSON object. build fills
 * each field only when its key is present, so a missing key leaves expire at 0 and token null.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class CertificationInfo {
    /**
     * 动作有效时间
     */
    public int expire;
    /**
     * 动作校验体
     */
    public String token;

    public static CertificationInfo build(String json) {
        CertificationInfo certificationInfo = new CertificationInfo();
        // Null or empty text, or text that does not yield an object, returns an empty instance
        // rather than null.
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonOrgUtils.createJsonObject(json);
            if (jsonObject != null) {
                if (jsonObject.has("expire")) {
                    certificationInfo.expire = JsonOrgUtils.getInt(jsonObject, "expire");
                }
                if (jsonObject.has("token")) {
                    certificationInfo.token = JsonOrgUtils.getString(jsonObject, "token");
                }
            }
        }
        return certificationInfo;
    }
}
