/*
 * Routes messages between the PC side and the SDK. Incoming text is parsed into a CloudReq, and
 * each send method builds a CloudResponse, serializes it and passes it to the registered
 * ClientHandler. One shared instance holds the handler and the outer event callback, and
 * CloudGameClient.init fills in both; before init, replies are built and logged but not delivered.
 * Before some replies go out, dispatchCustomProps lets the custom callback see the props that
 * travel with them.
 */
package com.netease.ntunisdk.cloudgame_client;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理PC消息路由模块，采用消息接收和回复接口异步调用
 */
public class ClientProxy {
    /**
     * Lazily created shared instance, read through getInstance.
     */
    public static ClientProxy mInstance;
    /**
     * Null until init stores a handler; each send path checks it and skips delivery when it is
     * null.
     */
    @Nullable
    public ClientHandler mClientHandler;
    /**
     * Receives each parsed request from ClientProxy$1, which does not read its boolean result.
     */
    public EventCallback mOutEventCallback;

    public static ClientProxy getInstance() {
        if (mInstance == null) {
            synchronized (ClientProxy.class) {
                if (mInstance == null) {
                    mInstance = new ClientProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * ClientProxy$1 reads this on each message, so replacing the field changes where later
     * messages go.
     */
    public static EventCallback getEventCallback(ClientProxy proxy) {
        return proxy.mOutEventCallback;
    }

    /**
     * 处理 BaseOutput内容, 开放params 解析给CP使用
     *
     * @param response data
     */
    @NonNull
    public static String serialize(@NonNull CloudResponse response) {
        return response.toMessage();
    }

    public static CloudReq parseRequest(String string) {
        return parseMessage(string);
    }

    /**
     * 解析来自客户端的请求
     *
     * @param msg PC发送过来的消息
     */
    @NonNull
    public static CloudReq parseMessage(@NonNull String msg) {
        // Starts with methodId "" and no JSON, so a failed parse yields a request that matches no
        // case in CloudGameClient.dispatchRequest.
        CloudReq req = new CloudReq();
        try {
            JSONObject json = new JSONObject(msg);
            // getString throws when methodId is absent, which skips params and props. Params and
            // props are expected as JSON text nested in a string, e.g.
            // "params":"{\"index\":\"1\"}".
            req.methodId = json.getString("methodId");
            String params = json.optString("params");
            if (!TextUtils.isEmpty(params)) {
                // If params is not valid JSON, the exception leaves the try block. The request
                // keeps its methodId but also loses props.
                req.paramsJson = new JSONObject(params);
            }

            String props = json.optString("props");
            if (!TextUtils.isEmpty(props)) {
                req.propsJson = new JSONObject(props);
            }
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK ClientProxy", "parseReceivedMsg JSONException:" + e.getMessage());
        }
        return req;
    }

    /**
     * Props reach the custom callback only when both the map and a registered CustomEventCallback
     * exist; a null map returns at once.
     */
    public static void dispatchCustomProps(@NonNull String methodId, @Nullable Map<String, String> props) {
        if (null == props) {
            return;
        }
        CustomEventCallback callback = CloudGameClient.getInst().getCustomEventCallback();
        if (null != callback) {
            callback.onCustomizeProps(methodId, props);
        }
    }

    public final void sendPayByIndex(@Nullable Map<String, String> params) {
        // Passing null props makes dispatchCustomProps return immediately, so the custom callback
        // sees nothing for this reply; the compact view and scanner replies do the same.
        dispatchCustomProps("cloudPayByIndex", null);
        CloudResponse response = new CloudResponse("cloudPayByIndex", params, null);
        String resPay = response.toMessage();
        UniSdkUtils.d("UniSDK ClientProxy", "resCloudPayByIndex: " + resPay);
        // The field is read once into a local, and that local is both checked and used for
        // sending.
        ClientHandler clientHandler = mClientHandler;
        if (null != clientHandler) {
            clientHandler.sendMessage(resPay);
        }
    }

    public final void sendLogin(@Nullable Map<String, String> params, @Nullable Map<String, String> props) {
        dispatchCustomProps("cloudLogin", props);
        CloudResponse response = new CloudResponse("cloudLogin", params, props);
        String resPay = response.toMessage();
        UniSdkUtils.d("UniSDK ClientProxy", "resCloudLogin: " + resPay);
        ClientHandler clientHandler = mClientHandler;
        if (null != clientHandler) {
            clientHandler.sendMessage(resPay);
        }
    }

    public final void sendCompactView(@Nullable Map<String, String> params) {
        dispatchCustomProps("cloudShowCompactView", null);
        CloudResponse response = new CloudResponse("cloudShowCompactView", params, null);
        String resPay = response.toMessage();
        UniSdkUtils.d("UniSDK ClientProxy", "resCloudShowCompactView: " + resPay);
        ClientHandler clientHandler = mClientHandler;
        if (null != clientHandler) {
            clientHandler.sendMessage(resPay);
        }
    }

    public final void sendCodeScanner(@Nullable Map<String, String> params) {
        dispatchCustomProps("cloudPresentQRCodeScanner", null);
        CloudResponse response = new CloudResponse("cloudPresentQRCodeScanner", params, null);
        String resPay = response.toMessage();
        UniSdkUtils.d("UniSDK ClientProxy", "resCloudPresentQRCodeScanner: " + resPay);
        ClientHandler clientHandler = mClientHandler;
        if (null != clientHandler) {
            clientHandler.sendMessage(resPay);
        }
    }

    /**
     * Unlike the other send methods, this one does not call dispatchCustomProps.
     */
    public final void sendCommonExtendFunc(@NonNull Map<String, String> params) {
        CloudResponse response = new CloudResponse("cloudCommonExtendFunc", params, null);
        String resPay = response.toMessage();
        UniSdkUtils.d("UniSDK ClientProxy", "resCommonExtendFuncCall: " + resPay);
        ClientHandler clientHandler = mClientHandler;
        if (null != clientHandler) {
            clientHandler.sendMessage(resPay);
        }
    }
}
