/*
 * Holds process-wide static state for an identification session: the Android context, the caller's
 * IdentifyData, an SDK token and version, a scene label and a result callback. init stores the
 * context and initialises ScreenUtil, and getContext returns null until it runs. setIdentifyData
 * passes the caller's data to from() on one shared IdentifyData and sets HttpConstant's debug flag
 * from its ext map, and the getters read back from that shared instance. Because every member is
 * static, each setter overwrites the value for the whole process.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class GLIdentifyProfile {

    /**
     * The single shared instance, updated through from() and never replaced, so every getter reads
     * the most recent data.
     */
    private static IdentifyData identifyData = new IdentifyData();
    private static final String CLIENT_UNI_SDK_ANDROID = "UNI_SDK_ANDROID";
    public static Context mContext;
    /**
     * Default scene label, which getSCENE restores whenever it has been set to null or empty.
     */
    private static String SCENE = "NORMAL";
    private static String SDKVersion = "1.4.5";
    private static String SDKToken;
    private static IdentifyCallBack callBack;

    public static void init(Context context) {
        mContext = context;
        ScreenUtil.init(mContext);
    }

    public static Context getContext(){
        return mContext;
    }

    public static void setIdentifyData(IdentifyData data) {
        identifyData.from(data);
        // Debug is reset first so that a test flag from an earlier call does not carry over when
        // the new data has no istest entry.
        HttpConstant.setDebug(false);
        if (data != null && data.ext != null && data.ext.get("istest") != null){
            Object tmpObj = data.ext.get("istest");
            // Only an Integer counts: a Long 1L or the string "1" leaves debug off, and only the
            // value 1 turns it on.
            if (tmpObj instanceof Integer){
                if ((Integer)tmpObj == 1){
                    HttpConstant.setDebug(true);
                } else {
                    HttpConstant.setDebug(false);
                }
            }
        }
    }

    public static String getToken() {
        return identifyData.token;
    }

    public static String getSDKToken() {
        return SDKToken;
    }

    public static void setSDKToken(String token) {
        SDKToken = token;
    }

    public static String getAppKey() {
        return identifyData.appKey;
    }

    public static String getAccount() {
        return identifyData.account;
    }

    public static BusinessType getBusinessType() {
        return identifyData.businessType;
    }

    public static Source getSource() {
        return identifyData.source;
    }

    public static String getChannel() {
        return identifyData.channel;
    }

    public static long getTimestamp() {
        return identifyData.timestamp;
    }

    public static void setSDKVersion(String version) {
        SDKVersion = version;
    }

    public static String getSDKVersion() {
        return SDKVersion;
    }

    public static String getClientType() {
        return CLIENT_UNI_SDK_ANDROID;
    }

    public static String getExtString() {
        JSONObject jsonObject = JsonOrgUtils.map2Json(identifyData.ext);
        // Falls back to an empty string when map2Json gives null, so callers always get a non-null
        // string.
        return jsonObject != null ? jsonObject.toString() : "";
    }

    public static String getSCENE() {
        // A null or empty scene set through setSCENE is replaced by "NORMAL" on the next read.
        if (TextUtils.isEmpty(SCENE)) {
            SCENE = "NORMAL";
        }
        return SCENE;
    }

    public static void setSCENE(String SCENE) {
        GLIdentifyProfile.SCENE = SCENE;
    }

    public static void setCallBack(IdentifyCallBack mCallBack) {
        GLIdentifyProfile.callBack = mCallBack;
    }

    public static IdentifyCallBack getCallBack() {
        return callBack;
    }

    /**
     * Marker type stored by setCallBack; the two sub-interfaces below carry the actual onResult
     * signatures.
     */
    public interface IdentifyCallBack {

    }

    public interface IdentifyResultCallBack extends IdentifyCallBack {
        public void onResult(int code, boolean result);
    }

    public interface IdentifyResultExtCallBack extends IdentifyCallBack {
        public void onResult(int state, boolean result, String password);
    }
}
