/*
 * Connects the UniSDK to a cloud-game PC peer. init installs the message handler and an event
 * callback. PC requests reach dispatchRequest and are mapped onto SdkMgr calls, and the notify
 * methods turn SDK results back into replies through ClientProxy. cloudInit,
 * cloudSyncAfterReconnect and rejected pay, compact view or scanner requests are answered at once;
 * other requests are answered later when the matching notify method runs. Two volatile flags pair
 * compact view and QR scanner requests with their completions. A registered CustomEventCallback
 * can take over requests and sees some outgoing props.
 */
package com.netease.ntunisdk.cloudgame_client;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动平台云游戏客户端提供的SDK接入
 */
public class CloudGameClient {
    public static final String TAG = "UniSDK CloudGameClient";

    /**
     * Set by a valid cloudShowCompactView request and cleared after notifyProtocolFinish replies;
     * while false, protocol completions send nothing.
     */
    public volatile boolean waitingCompactViewCallback = false;
    /**
     * Same pairing, for cloudPresentQRCodeScanner and notifyCodeScannerDone.
     */
    public volatile boolean waitingCodeScannerCallback = false;
    /**
     * Lazily created by getInst; ClientProxy reads the custom callback through it.
     */
    public static CloudGameClient instance;
    /**
     * Replaced rather than chained by registerOnEventListener; read afresh on every event and
     * every dispatchCustomProps.
     */
    @Nullable
    public CustomEventCallback customEventCallback;

    /**
     * 获取单例的CloudGame对象
     */
    public static CloudGameClient getInst() {
        if (instance == null) {
            synchronized (CloudGameClient.class) {
                if (instance == null) {
                    instance = new CloudGameClient();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param handler 自定义消息通信
     */
    public void init(@NonNull ClientHandler handler) {
        UniSdkUtils.d(TAG, "init... cloudgame_client_unisdk_plugin 1.3.1-preview2");

        SdkMgr.getInst().setPropStr("CLOUD_GAME", "1");

        SdkMgr.getInst().setPropStr("checkRealname", "0");

        // 消息回调
        ClientProxy.getInstance().mOutEventCallback = (EventCallback) req -> {
            // Runs for every parsed request. Default handling runs when no custom callback is set
            // or it returns false; the lambda returns true either way.
            UniSdkUtils.d(TAG, "onEvent:" + req.toString());
            // 返回true，则由CP处理业务逻辑；返回false，则由Plugin来处理业务逻辑
            if (customEventCallback == null || !customEventCallback.onEvent(req)) {
                // CP不处理则默认处理
                dispatchRequest(this, req);
                return true;
            }
            UniSdkUtils.d(TAG, "outer has handle the message");
            return true;
        };

        // 注册消息通信机制
        ClientProxy proxy = ClientProxy.getInstance();
        // The handler is stored before the receive callback is registered, so replies to the first
        // incoming message can be delivered.
        proxy.mClientHandler = handler;
        UniSdkUtils.d("UniSDK ClientProxy", "registerReceiveCallback: " + handler);
        ClientHandler clientHandler = proxy.mClientHandler;
        if (clientHandler != null) {
            // Each init call registers a new ClientProxy$1 on the given handler.
            clientHandler.registerReceiveCallback(new ClientProxy$1(proxy));
        }
    }

    /**
     * 注册自定义的消息回调，收到消息时会先回调OutEventCallback
     * <p>
     * 返回true，则由CP处理业务逻辑；返回false，则由Plugin来处理业务逻辑
     */
    public void registerOnEventListener(@NonNull CustomEventCallback callback) {
        // The event lambda reads this field on each event, so it can be registered before or after
        // init.
        customEventCallback = callback;
    }

    /**
     * PC端消息处理
     * <p>
     * 目前实现的每个功能均有两种处理方式：1 发消息给CP，最后由CP处理后返回给PluginProxy；2
     * Plugin先处理，处理完返回给PluginProxy，如：Init方法不需要CP处理
     *
     * @param client 当前客户端
     * @param req    PC发送过来的消息
     */
    public static void dispatchRequest(CloudGameClient client, CloudReq req) {
        // Props carried by any request are applied before the switch, even for methods that fall
        // to default.
        if (req.propsJson != null) {
            CloudClientUtils.setAllProps(req.propsJson);
        }

        // An unknown or empty methodId, such as one from a failed parse, reaches default and does
        // nothing.
        switch (req.methodId) {
            // 初始化
            case "cloudInit": {
                UniSdkUtils.d(TAG, "reqCloudInit...");
                // Answered immediately. The extend-function white list is refreshed and the init
                // props are gathered. The map is serialized after dispatchCustomProps, so entries
                // the custom callback adds are sent too; the reply has props but no params.
                CloudClientUtils.syncExtendFuncWhiteList();
                Map<String, String> props = new HashMap<>();
                putInitParams(props);
                ClientProxy proxy = ClientProxy.getInstance();
                ClientProxy.dispatchCustomProps("cloudInit", props);
                String message = ClientProxy.serialize(new CloudResponse("cloudInit", null, props));
                UniSdkUtils.d("UniSDK ClientProxy", "resCloudInit: " + message);
                if (proxy.mClientHandler != null) {
                    proxy.mClientHandler.sendMessage(message);
                }
            }
            break;
            // 断线重连
            case "cloudSyncAfterReconnect": {
                UniSdkUtils.d(TAG, "reqCloudSyncAfterReconnect...");
                // Reconnect sends init and account data as props and login data as params in one
                // reply, without calling dispatchCustomProps.
                CloudClientUtils.syncExtendFuncWhiteList();
                // 初始化参数
                Map<String, String> props = new HashMap<>();
                putInitParams(props);
                putAccountParams(props);
                // 登录参数
                Map<String, String> params = new HashMap<>();
                putLoginParams(params);

                ClientProxy proxy = ClientProxy.getInstance();
                String reLoginMessage = ClientProxy.serialize(
                        new CloudResponse("cloudSyncAfterReconnect", params, props));
                UniSdkUtils.d("UniSDK ClientProxy", "resCloudSyncAfterReconnect: " + reLoginMessage);
                if (proxy.mClientHandler != null) {
                    proxy.mClientHandler.sendMessage(reLoginMessage);
                }
            }
            break;
            // 登录
            case "cloudLogin":
                // No reply here; the cloudLogin answer is sent by notifyLoginDone.
                SdkMgr.getInst().ntLogin();
                break;
            // 登出
            case "cloudLogout":
                // Nothing is sent back for logout; notifyLogoutDone only logs.
                SdkMgr.getInst().ntLogout();
                break;
            //进入游戏后
            case "cloudGameLoginSuccess":
                // Accepted without action; its props were already applied above.
                break;
            // 支付
            case "cloudPayByIndex": {
                UniSdkUtils.d(TAG, "reqCloudPayByIndex...");
                JSONObject paramsJson = req.paramsJson;
                // An unusable request gets an immediate reply through replyPayByIndex(null) with
                // orderStatus "3". The return ends the method just as break would.
                if (null == paramsJson) {
                    UniSdkUtils.d(TAG, "reqCloudPayByIndex paramsJson is null!");
                    replyPayByIndex(null);
                    return;
                }
                String index = paramsJson.optString("index");
                if (TextUtils.isEmpty(index)) {
                    UniSdkUtils.d(TAG, "reqCloudPayByIndex index is empty!");
                    replyPayByIndex(null);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject();
                    // The pay goes to the SDK as an extend-function call, e.g. index "2" becomes
                    // {"methodId":"payByIndex","index":"2"}. Its result returns through
                    // notifyOnExtendFuncCall.
                    obj.put("methodId", "payByIndex");
                    obj.put("index", index);
                    SdkMgr.getInst().ntExtendFunc(obj.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "reqCloudPayByIndex JSONException:" + e.getMessage());
                }
            }
            break;
            // 设置
            case "cloudOpenManager":
                SdkMgr.getInst().ntOpenManager();
                break;
            // 实名认证
            case "cloudShowRealnameDialog": {
                UniSdkUtils.d(TAG, "reqCloudShowRealnameDialog...");
                try {
                    // The reply comes back through notifyOnExtendFuncCall under methodId
                    // showRealnameDialog.
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("methodId", "showRealnameDialog");
                    SdkMgr.getInst().ntExtendFunc(jsonObj.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "reqCloudShowRealnameDialog JSONException:" + e.getMessage());
                }
            }
            break;
            // 上传游戏信息
            case "cloudUpLoadUserInfo": {
                if (null != req.paramsJson) {
                    // Params are passed to setAllProps just as request props are, before the
                    // upload call.
                    CloudClientUtils.setAllProps(req.paramsJson);
                }
                SdkMgr.getInst().ntUpLoadUserInfo();
            }
            break;
            // 协议提示
            case "cloudShowCompactView": {
                UniSdkUtils.d(TAG, "reqCloudShowCompactView...");
                JSONObject paramsJson = req.paramsJson;
                if (null == paramsJson) {
                    UniSdkUtils.d(TAG, "reqCloudShowCompactView paramsJson is null!");
                    // A missing params object or a missing isRead key gets an immediate code -1
                    // reply and leaves the wait flag untouched.
                    replyCompactView(-1);
                    return;
                }
                if (!paramsJson.has("isRead")) {
                    UniSdkUtils.d(TAG, "reqCloudShowCompactView isRead is empty!");
                    replyCompactView(-1);
                    return;
                }
                // The flag is raised before ntShowCompactView, so a completion reported while that
                // call runs is still answered.
                client.waitingCompactViewCallback = true;
                // If isRead is present but neither a boolean nor a "true"/"false" string, for
                // example 1, optBoolean falls back to true.
                boolean isRead = paramsJson.optBoolean("isRead", true);
                SdkMgr.getInst().ntShowCompactView(isRead);
            }
            break;
            // 二维码扫描
            case "cloudPresentQRCodeScanner": {
                UniSdkUtils.d(TAG, "reqCloudPresentQRCodeScanner...");
                JSONObject paramsJson = req.paramsJson;
                if (null == paramsJson) {
                    UniSdkUtils.d(TAG, "reqCloudPresentQRCodeScanner paramsJson is null!");
                    // A missing params object gets an immediate reply with code -1 and empty
                    // content.
                    replyCodeScanner(-1, "");
                    return;
                }
                String extra = paramsJson.optString("extra");
                // A missing requestCode becomes 0, and a missing extra becomes an empty string.
                int requestCode = paramsJson.optInt("requestCode");
                SdkMgr.getInst().ntPresentQRCodeScanner(extra, requestCode);
                client.waitingCodeScannerCallback = true;
            }
            break;
            case "cloudCommonExtendFunc": {
                UniSdkUtils.d(TAG, "reqCloudCommonExtendFunc...");
                JSONObject paramsJson = req.paramsJson;
                if (null == paramsJson) {
                    UniSdkUtils.d(TAG, "reqCloudCommonExtendFunc paramsJson is null!");
                    // No reply is sent when params are missing; any result returns through
                    // notifyOnExtendFuncCall.
                    return;
                }
                // jsonStr is the full extend-function payload and is handed to the SDK unchanged;
                // an empty value is ignored.
                String jsonStr = paramsJson.optString("jsonStr");
                if (!TextUtils.isEmpty(jsonStr)) {
                    SdkMgr.getInst().ntExtendFunc(jsonStr);
                }
            }
            break;
            case "cloudOpenWebView": {
                UniSdkUtils.d(TAG, "reqCloudOpenWebView...");
                JSONObject paramsJson = req.paramsJson;
                if (null == paramsJson) {
                    UniSdkUtils.d(TAG, "reqCloudOpenWebView paramsJson is null!");
                    return;
                }
                // Native calls from the opened page come back through notifyOnWebViewNativeCall.
                String url = paramsJson.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    // WEBVIEW_MODE为1, 表示使用远端WebView模式
                    SdkMgr.getInst().setPropStr("WEBVIEW_MODE", "1");
                    SdkMgr.getInst().ntOpenWebView(url);
                }
            }
            break;
            case "cloudGuestBind":
                SdkMgr.getInst().ntGuestBind();
                break;
            default:
                break;
        }
    }

    /**
     * 添加callback的custom回调接口
     */
    @Nullable
    public CustomEventCallback getCustomEventCallback() {
        return this.customEventCallback;
    }

    /**
     * 异步接口：等待二维码扫描完成
     */
    public void notifyCodeScannerDone(int code, String result) {
        UniSdkUtils.d(TAG, String.format("codeScannerFinish, code = %s, result = %s", code, result));
        // Completions with no pending scanner request are dropped. After a reply the flag is
        // cleared, so a duplicate completion is dropped too.
        if (!waitingCodeScannerCallback) {
            UniSdkUtils.d(TAG, "codeScannerDone, not waiting for code scanner callback!");
            return;
        }
        replyCodeScanner(code, result);
        waitingCodeScannerCallback = false;
    }

    /**
     * 异步接口 ： 等待登录完成
     */
    public void notifyLoginDone(int code) {
        UniSdkUtils.d(TAG, String.format("loginDone, code = %s", code));
        // Set on every login result, success or failure.
        SdkMgr.getInst().setPropStr("JF_LOGIN_AAS_VERSION", "v2");
        UniSdkUtils.d(TAG, "resCloudLogin...");
        Map<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        // A failed login replies with only the code, e.g. {"code":"1"} and null props. A success
        // (code 0) adds the login params and account props, and the custom callback sees those
        // props.
        if (code != 0) {
            ClientProxy.getInstance().sendLogin(params, null);
            return;
        }
        // 登录参数
        putLoginParams(params);
        // 账号参数
        Map<String, String> props = new HashMap<>();
        putAccountParams(props);

        // 消息发送给CloudGame
        ClientProxy.getInstance().sendLogin(params, props);
    }

    /**
     * 异步接口 ：等待登出完成
     */
    public void notifyLogoutDone(int code) {
        UniSdkUtils.d(TAG, String.format("logoutDone, code = %s", code));
    }

    /**
     * 协议提示完成
     */
    public void notifyProtocolFinish(int code) {
        UniSdkUtils.d(TAG, String.format("protocolFinish, code = %s", code));
        // Same single-shot pattern as notifyCodeScannerDone: ignore unless waiting, reply, then
        // clear the flag.
        if (!waitingCompactViewCallback) {
            UniSdkUtils.d(TAG, "protocolFinish, not waiting for compact view callback!");
            return;
        }
        replyCompactView(code);
        waitingCompactViewCallback = false;
    }

    /**
     * 初始化参数
     */
    public static void putInitParams(Map<String, String> params) {
        // Fills the props for the cloudInit and reconnect replies; the reconnect path adds account
        // props to the same map.
        CloudClientUtils.putPropStr(params, "APPID");
        CloudClientUtils.putPropStr(params, "APP_CHANNEL");
        CloudClientUtils.putPropStr(params, "FEATURE_HAS_MANAGER");
        CloudClientUtils.putPropStr(params, "FEATURE_HAS_GUEST");
        CloudClientUtils.putPropStr(params, "FEATURE_HAS_GUEST_BIND");

        CloudClientUtils.putPropStr(params, "FEATURE_EXIT_VIEW");
        CloudClientUtils.putPropStr(params, "FEATURE_HAS_LOGOUT");
        CloudClientUtils.putPropStr(params, "FEATURE_HAS_REALNAME_DIALOG");
        CloudClientUtils.putPropStr(params, "MODE_HAS_REALNAME_NOTIFY_TO_AAS");
        CloudClientUtils.putPropStr(params, "CLOUD_GAME_EXTEND_FUNC_WHITE_LIST");
        CloudClientUtils.putPropStr(params, "CLOUD_GAME_EXTEND_FUNC_PROPS_LIST");
        // Unlike the copied props, this flag and FEATURE_CHANNEL_SELF_IMPLEMENTED_AAS below are
        // computed here as "1" or "0".
        params.put("FEATURE_HAS_PRESENT_QRCODE_SCANNER", CloudClientUtils.hasNeteaseSdk() ? "1" : "0");

        CloudClientUtils.putPropStr(params, "isFromGameCenter");
        CloudClientUtils.putPropStr(params, "CHANNEL_INFO");

        // 是否使用本渠道的AAS服务
        params.put("FEATURE_CHANNEL_SELF_IMPLEMENTED_AAS", !CloudClientUtils.isSpecialChannel(SdkMgr.getInst().getChannel()) ? "0" : "1");

        // Fixed platform marker sent in every init-style reply.
        params.put("CLOUD_GAME_CLIENT_PLATFORM", "ad");
        params.put("CLOUD_GAME_HAS_PLATFORM_LIST", CloudClientUtils.getAvailablePlatforms());
    }

    /**
     * 登录参数
     */
    public static void putLoginParams(Map<String, String> params) {
        // 传输UIN
        params.put("UIN", SdkMgr.getInst().getPropStr("UIN"));
        //  传输SESSION
        CloudClientUtils.putPropStr(params, "SESSION");
        // 传输SAUTH_JSON
        CloudClientUtils.putPropStr(params, "SAUTH_JSON");
        //  传输PLATFORM
        params.put("PLATFORM", SdkMgr.getInst().getPlatform());
        // 传输LOGIN_CHANNEL
        CloudClientUtils.putPropStr(params, "LOGIN_CHANNEL");
    }

    /**
     * 账号参数
     */
    public static void putAccountParams(Map<String, String> params) {
        // 传输USR_NAME
        CloudClientUtils.putPropStr(params, "USR_NAME");
        // 传输DEVICE_ID
        CloudClientUtils.putPropStr(params, "DEVICE_ID");
        // 传输原始的游客ID
        CloudClientUtils.putPropStr(params, "ORIGIN_GUEST_UID");
        // UniSDK登录类型
        CloudClientUtils.putPropStr(params, "SAUTH_LOGIN_TYPE");
        // 传输REAL_NAME_VERIFIED
        CloudClientUtils.putPropStr(params, "REAL_NAME_VERIFIED");
        // 外部的token
        CloudClientUtils.putPropStr(params, "EXT_ACCESS_TOKEN");
        // 账号绑定信息
        CloudClientUtils.putPropStr(params, "BOUND_TYPES");
        // 是否绑定邮箱
        CloudClientUtils.putPropStr(params, "SECURITY_EMAIL_SET");
        // 是否是防沉迷未成年
        CloudClientUtils.putPropStr(params, "MINOR_STATUS");
    }

    /**
     * Sends code and content as params under cloudPresentQRCodeScanner; used both for the
     * immediate -1 failure and for real scan results.
     */
    public static void replyCodeScanner(int code, String result) {
        UniSdkUtils.d(TAG, "resPresentQRCodeScanner...");
        Map<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        params.put("content", result);
        ClientProxy.getInstance().sendCodeScanner(params);
    }

    public static void replyPayByIndex(@Nullable JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "resCloudPayByIndex...");
        Map<String, String> params = new HashMap<>();
        // Null marks a request rejected before it reached the SDK, and the reply then carries only
        // orderStatus "3". Otherwise five order fields are copied as strings, each empty when
        // absent.
        if (null == jsonObject) {
            params.put("orderStatus", "3");
        } else {
            params.put("index", jsonObject.optString("index"));
            params.put("orderId", jsonObject.optString("orderId"));
            params.put("orderStatus", jsonObject.optString("orderStatus"));
            params.put("orderErrReason", jsonObject.optString("orderErrReason"));
            params.put("orderChannel", jsonObject.optString("orderChannel"));
        }

        ClientProxy.getInstance().sendPayByIndex(params);
    }

    public static void replyCompactView(int code) {
        UniSdkUtils.d(TAG, "resCloudShowCompactView...");
        Map<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        ClientProxy.getInstance().sendCompactView(params);
    }

    /**
     * The whole extend-function result goes out as one string param, e.g. params
     * {"jsonStr":"{...}"} under cloudCommonExtendFunc.
     */
    public static void replyCommonExtendFunc(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "resCommonExtendFuncCall...");
        Map<String, String> params = new HashMap<>();
        params.put("jsonStr", jsonObject.toString());
        ClientProxy.getInstance().sendCommonExtendFunc(params);
    }

    public void notifyOnExtendFuncCall(String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A missing methodId becomes "", which matches no case below.
            String methodId = jsonObj.optString("methodId", "");
            // methodId 在白名单并且使用通用通道, 直接转发
            if (CloudClientUtils.isExtendFuncWhiteListed(methodId)) {
                replyCommonExtendFunc(jsonObj);
                return;
            }
            switch (methodId) {
                case "payByIndex":
                    replyPayByIndex(jsonObj);
                    break;
                case "showRealnameDialog":
                    UniSdkUtils.d(TAG, "resCloudShowRealnameDialog...");
                    try {
                        JSONObject obj = new JSONObject();
                        // getInt throws when result is missing or not numeric; the reply is then
                        // skipped and only a log line is written.
                        int result = jsonObj.getInt("result");
                        obj.put("code", result);
                        ClientProxy proxy = ClientProxy.getInstance();
                        // This reply is built from a JSONObject, and no props pass through the
                        // custom callback.
                        String message = ClientProxy.serialize(new CloudResponse("cloudShowRealnameDialog", obj));
                        UniSdkUtils.d("UniSDK ClientProxy", "resCloudShowRealnameDialog: " + message);
                        if (proxy.mClientHandler != null) {
                            proxy.mClientHandler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.d(TAG, "resCloudShowRealnameDialog JSONException:" + e.getMessage());
                    }
                    break;
                // 以下方法直接转发, 不处理.
                case "setBattleTag":
                case "getBattleTag":
                case "getThirdPartyCredentials":
                case "genToken":
                case "NtCloseWebView":
                case "onAccountUnregistered":
                case "onWebClose":
                case "ngshareExtend":
                case "authenticateBlizzardAccount":
                case "onQrCodeScanLoginSuccess":
                    replyCommonExtendFunc(jsonObj);
                    break;
                // Any other methodId is dropped without a reply.
                default:
                    break;
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "notifyOnExtendFuncCall JSONException:" + e.getMessage());
        }
    }

    /**
     * Each web view native call is forwarded immediately with action and data as params. No wait
     * flag is involved.
     */
    public void notifyOnWebViewNativeCall(String action, String data) {
        UniSdkUtils.d(TAG, String.format("OnWebViewNativeCall, action = %s, data = %s", action, data));
        UniSdkUtils.d(TAG, "resCloudOpenWebView...");
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("data", data);
        ClientProxy proxy = ClientProxy.getInstance();
        String message = ClientProxy.serialize(new CloudResponse("cloudOpenWebView", params, null));
        UniSdkUtils.d("UniSDK ClientProxy", "resCloudOpenWebView: " + message);
        ClientHandler clientHandler = proxy.mClientHandler;
        if (clientHandler != null) {
            clientHandler.sendMessage(message);
        }
    }
}
