/*
 * Builds request parameter maps for several identity and verification endpoints and sends each one
 * with HttpUtils.postHttpsStrict. Every response string goes through HttpUtils.transform, with a
 * Processor that hands the JSON to the matching bean's build method, and the typed GLResult is
 * then passed to the optional callback. The class has no instance fields. The only shared state it
 * touches is GLIdentifyProfile: it reads client type and SDK version from there, and awarded
 * writes the returned token back on success. Nothing in this class requires the methods to be
 * called in a particular order.
 */
package com.netease.gl.glidentify.activity.viewmodel;

import android.os.Build;
import android.text.TextUtils;

import com.netease.gl.glidentify.bean.CertificationInfo;
import com.netease.gl.glidentify.bean.ChannelInfo;
import com.netease.gl.glidentify.bean.ConfigData;
import com.netease.gl.glidentify.bean.IDVerifyResult;
import com.netease.gl.glidentify.bean.RealNameInfo;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.utils.DeviceUtils;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

import java.util.HashMap;
import java.util.Map;

public class CertificationViewModel
{
    /**
     * Fixed value for the operate parameter, sent only by awarded.
     */
    private static final String OPERATE_MINOR_VERIFY = "MINOR_VERIFY";

    /**
     * Request parameter names. Some methods write the same names as string literals (guardianName,
     * idNum, phone, code), so renaming a constant does not change those requests.
     */
    private static final String KEY_DEVICE = "device";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_GAME_CODE = "gameCode";
    private static final String KEY_BUSINESS = "business";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXT = "ext";
    private static final String KEY_OS_VERSION = "osVersion";
    private static final String KEY_MACHINE = "machine";
    private static final String KEY_CLIENT_TYPE = "clientType";
    private static final String KEY_SDK_VERSION = "sdkVersion";
    private static final String KEY_OPERATE = "operate";
    private static final String KEY_TIME_STAMP = "timestamp";
    private static final String KEY_CODE = "code";
    private static final String KEY_CONFIG_NAME = "configName";
    private static final String KEY_CONFIG_TYPE = "configType";
    private static final String KEY_GUARDIAN_NAME = "guardianName";
    private static final String KEY_ID_NUM = "idNum";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONE = "phone";


    /* +++++++++++++++++++STATIC CONSTANT+++++++++++++++++++ */
    public static final int CODE_QPS_LIMIT                          = 906; // 限流
    /**
     * Client-side codes are negative and sit just above the base: -999 is base + 1 and -998 is
     * base + 2. They therefore cannot collide with the positive server codes declared in this
     * class.
     */
    public static final int CODE_CLIENT_BASE                        = -1000;
    public static final int CODE_CLIENT_DEFAULT_REAL_NAME_NOT_MATCH = -999;
    public static final int CODE_CLIENT_DEFAULT_FACE_DETECT_TIMEOUT = -998;

    /* +++++++++++++++++++短信验证码+++++++++++++++++++ */
    public static final int SMS_SEND_SMS_FAILURE = 901; // 发送短信失败
    public static final int SMS_SEND_OVER_LIMITS = 902; // 短信验证码下发超过限制
    public static final int SMS_VERIFY_FAILURE = 903; // 短信校验失败
    public static final int SMS_PHONE_VERIFY_OVER_LIMITS = 904; // 手机号验证次数超限制
    public static final int SMS_PHONE_TOKEN_INVALID= 905; // 手机认证 token 无效

    /* +++++++++++++++++++真人认证失败+++++++++++++++++++ */
    public static final int CODE_FACE_MATCHED_FAILED                = 910; // 真人认证比对失败
    public static final int CODE_FORBIDDEN_OPERATION                = 804;
    public static final int CODE_NOT_IDENTIFY                       = 908;
    public static final int CODE_NOT_MINOR_BLACK_LIST               = 900;
    public static final int CODE_MINOR_LIST                         = 920;
    public static final int CODE_INCONSISTENT                       = 921;
    public static final int CODE_SUSPICION                          = 922;
    public static final int CODE_OFFLINE_TRADE_OR_GAME_WORK_ROOM    = 923;

    /* +++++++++++++++++++ENTRANCE_WINDOW_POPUP+++++++++++++++++++ */
    public static final String CONFIG_TYPE_ENTRANCE_WINDOW_POPUP  = "ENTRANCE_WINDOW_POPUP";
    public static final String CONFIG_NAME_LOGIN_LIMIT            = "LOGIN_LIMIT";
    public static final String CONFIG_NAME_MINOR_LIMIT            = "MINOR_LIMIT";
    public static final String CONFIG_NAME_EAC_PROTECTION_LIMIT   = "AC_PROTECTION_LIMIT";

    /**
     * 查询认证结果，成功时保存返回的 token
     *
     * @param account   用户业务账号
     * @param gameCode  游戏标识
     * @param token     登录 token
     * @param callback  结果回调
     */
    public void awarded(String account,
                        String gameCode,
                        String token,
                        BusinessType business,
                        Source source,
                        String channel,
                        long timeStamp,
                        String ext,
                        ResultCallback<GLResult<CertificationInfo>> callback) {
        // A null business becomes an empty string instead of being left out, so the business key
        // is always present in the request.
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_ACCOUNT, account);
        map.put(KEY_BUSINESS, business == null ? "" : business.getValue());
        map.put(KEY_CLIENT_TYPE, GLIdentifyProfile.getClientType());
        map.put(KEY_DEVICE, HttpUtils.getAndroidID());
        map.put(KEY_GAME_CODE, gameCode);
        map.put(KEY_OPERATE, OPERATE_MINOR_VERIFY);
        map.put(KEY_SDK_VERSION, GLIdentifyProfile.getSDKVersion());
        // The caller supplies the timestamp; it is autoboxed into the map as a Long and not
        // generated here.
        map.put(KEY_TIME_STAMP, timeStamp);

        // A null source is sent as an empty string, but a null or empty channel drops the key
        // entirely. The server therefore sees the channel as absent, never as blank.
        map.put(KEY_SOURCE, source != null ? source.getValue() : "");
        if (!TextUtils.isEmpty(channel)) {
            map.put(KEY_CHANNEL, channel);
        }
        // token and ext are put even when null, because HashMap accepts null values. Whether a
        // null reaches the wire depends on HttpUtils.
        map.put(KEY_TOKEN, token);
        map.put(KEY_EXT, ext);
        // The OS version and the Build.MODEL device model are read fresh on every call.
        map.put(KEY_OS_VERSION, DeviceUtils.getSDKVersionName());
        map.put(KEY_MACHINE, Build.MODEL);
        HttpUtils.postHttpsStrict(HttpConstant.getUrlAwardedToken(), map, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                final GLResult<CertificationInfo> ret = HttpUtils.transform(result, new HttpUtils.Processor<CertificationInfo>() {
                    @Override
                    public CertificationInfo handle(String json) {
                        return CertificationInfo.build(json);
                    }
                });

                // The token is stored only if the result is a success, has a payload and the token
                // is non-empty. A successful reply with an empty token keeps the previously stored
                // SDK token. The token is stored before the callback runs, so the callback can
                // already read it from GLIdentifyProfile.
                if (ret.isSuccess() && ret.getSpecific() != null && !TextUtils.isEmpty(ret.getSpecific().token)) {
                    GLIdentifyProfile.setSDKToken(ret.getSpecific().token);
                }

                // The callback is optional. With a null callback the request is still sent and the
                // response is parsed, but it is then discarded.
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    /**
     * Posts an empty parameter map, so the query takes no input from the caller.
     */
    public void queryRealName(ResultCallback<GLResult<RealNameInfo>> callback) {
        HashMap<String, Object> map = new HashMap<>();

        HttpUtils.postHttpsStrict(HttpConstant.getUrlRealNameInfo(), map, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                final GLResult<RealNameInfo> ret = HttpUtils.transform(result, new HttpUtils.Processor<RealNameInfo>() {
                    @Override
                    public RealNameInfo handle(String json) {
                        return RealNameInfo.build(json);
                    }
                });
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    /**
     * guardianName and phone are always sent, even when null. idNum is sent only when it is
     * non-empty.
     */
    public void sendSMS(BusinessType business,
                        String guardianName,
                        String idNum,
                        String phone,
                        ResultCallback<GLResult> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_BUSINESS, business == null ? "" : business.getValue());
        map.put(KEY_CLIENT_TYPE, GLIdentifyProfile.getClientType());
        map.put("guardianName", guardianName);
        if (!TextUtils.isEmpty(idNum)) {
            map.put("idNum", idNum);
        }
        map.put("phone", phone);
        HttpUtils.postHttpsStrict(HttpConstant.getUrlSendSms(), map, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                // With a null Processor no payload type is parsed here, and the raw GLResult
                // carries only the outcome for the caller to inspect.
                final GLResult ret = HttpUtils.transform(result, null);
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    /**
     * Mirrors sendSMS with the same business, clientType, idNum and phone fields, but sends the
     * entered code in place of guardianName.
     */
    public void verifySMS(BusinessType business,
                          String code,
                          String idNum,
                          String phone,
                          ResultCallback<GLResult> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_BUSINESS, business == null ? "" : business.getValue());
        map.put(KEY_CLIENT_TYPE, GLIdentifyProfile.getClientType());
        map.put("code", code);
        if (!TextUtils.isEmpty(idNum)) {
            map.put("idNum", idNum);
        }
        map.put("phone", phone);
        HttpUtils.postHttpsStrict(HttpConstant.getUrlVerifySms(), map, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                final GLResult ret = HttpUtils.transform(result, null);
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    /**
     * Unlike the other methods, this one always puts idNum and name, even when they are null or
     * empty.
     */
    public void verifyID(String idNum, String name, ResultCallback<GLResult<IDVerifyResult>> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("idNum", idNum);
        map.put("name", name);

        HttpUtils.postHttpsStrict(HttpConstant.getUrlVerifyID(), map, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                final GLResult<IDVerifyResult> ret = HttpUtils.transform(result, new HttpUtils.Processor<IDVerifyResult>() {
                    @Override
                    public IDVerifyResult handle(String json) {
                        return IDVerifyResult.build(json);
                    }
                });
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    /**
     * The channel is omitted when null or empty, so this request may carry an empty map.
     */
    public void queryChannelStrategy(String channel, ResultCallback<GLResult<ChannelInfo>> callback) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(channel)) {
            map.put(KEY_CHANNEL, channel);
        }

        HttpUtils.postHttpsStrict(HttpConstant.getUrlChannelStrategy(), map, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                final GLResult<ChannelInfo> ret = HttpUtils.transform(result, new HttpUtils.Processor<ChannelInfo>() {
                    @Override
                    public ChannelInfo handle(String json) {
                        return ChannelInfo.build(json);
                    }
                });
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    /**
     * 统一封装了几个系列
     * CONFIG_NAME_LOGIN_LIMIT
     * CONFIG_NAME_MINOR_LIMIT
     * CONFIG_NAME_EAC_PROTECTION_LIMIT
     */
    public void queryConfig(String configName, ResultCallback<GLResult<ConfigData>> callback) {
        // configName is sent exactly as passed; any string is accepted, not only the three
        // documented constants.
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_CONFIG_TYPE, CONFIG_TYPE_ENTRANCE_WINDOW_POPUP);
        map.put(KEY_CONFIG_NAME, configName);

        HttpUtils.postHttpsStrict(HttpConstant.getUrlConfigList(), map, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                final GLResult<ConfigData> ret = HttpUtils.transform(result, new HttpUtils.Processor<ConfigData>() {
                    @Override
                    public ConfigData handle(String json) {
                        return ConfigData.build(json);
                    }
                });
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

}
