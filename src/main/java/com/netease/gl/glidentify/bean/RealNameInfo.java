/*
 * Holds a real-name check reply: masked name and ID number, an age flag, an appeal link and
 * message, an error code, and button text and state. gte14 and errorCode are boxed so that null
 * means the key was absent, which isInfoValid and isExistError rely on.
 */
package com.netease.gl.glidentify.bean;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class RealNameInfo {
    /**
     * 身份证信息是否年满14周岁
     */
    public Boolean gte14;

    /**
     * 申诉的链接
     */
    public String appealLink;
    /**
     * 申诉的错误信息
     */
    public String appealMsg;

    /**
     * 掩码后的名字
     */
    public String nameMask;
    /**
     * 掩玛后的身份证号
     */
    public String idNumMask;

    /**
     * 错误码
     */
    public Integer errorCode;

    /**
     * 按钮文字
     */
    public String butText;

    /*
     * 标记下是否可以点击
     */
    public boolean actionEnable = false;

    public static RealNameInfo build(String json) {
        RealNameInfo info = new RealNameInfo();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonOrgUtils.createJsonObject(json);
            if (jsonObject != null) {
                if (jsonObject.has("appealLink")) {
                    info.appealLink = JsonOrgUtils.getString(jsonObject, "appealLink");
                }
                if (jsonObject.has("appealMsg")) {
                    info.appealMsg = JsonOrgUtils.getString(jsonObject, "appealMsg");
                }
                if (jsonObject.has("gte14")) {
                    info.gte14 = JsonOrgUtils.getBooleanExact(jsonObject, "gte14");
                }
                if (jsonObject.has("idNumMask")) {
                    info.idNumMask = JsonOrgUtils.getString(jsonObject, "idNumMask");
                }
                if (jsonObject.has("nameMask")) {
                    info.nameMask = JsonOrgUtils.getString(jsonObject, "nameMask");
                }
                if (jsonObject.has("errCode")) {
                    // Any errCode key, even one with value 0, makes errorCode non-null, so
                    // isExistError then returns true.
                    info.errorCode = JsonOrgUtils.getInt(jsonObject, "errCode");
                }

                if (jsonObject.has("butText")) {
                    info.butText = JsonOrgUtils.getString(jsonObject, "butText");
                }

                // actionEnable reads butEnable and stays false when that key is missing.
                if (jsonObject.has("butEnable")) {
                    info.actionEnable = JsonOrgUtils.getBoolean(jsonObject, "butEnable");
                }
            }
        }
        return info;
    }

    /**
     * 判断相关的info是否齐全且无错误
     */
    public boolean isInfoValid() {
        // True only when no error code was received, both masked strings are non-empty, and gte14
        // was received. A gte14 of false still counts as valid.
        return errorCode == null && !TextUtils.isEmpty(idNumMask) && !TextUtils.isEmpty(nameMask) && gte14 != null;
    }

    public boolean isExistError() {
        return errorCode != null;
    }
}
