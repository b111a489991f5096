// Stand-in for the platform sign-in SDK (com.netease.ntunisdk.base), which is not served; holds only
// the members this app calls. There is no SDK service here: properties are a plain map, callbacks
// go to the listeners handed to ntInit, and a pay request is answered as not paid.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A sign-in channel; subclasses supply the channel's own steps. */
public abstract class SdkBase implements GamerInterface {
    protected Context myCtx;
    private final Map<String, String> props = new ConcurrentHashMap<>();
    private volatile Object listener;

    public SdkBase(Context ctx) {
        this.myCtx = ctx;
    }

    public abstract String getSDKVersion();

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo info);

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    public void exit() {
    }

    public void setFeature(String name, boolean on) {
        setPropStr(name, on ? "1" : "0");
    }

    @Override
    public String getPlatform() {
        return "ad";
    }

    @Override
    public String getPropStr(String key) {
        return key == null ? null : props.get(key);
    }

    @Override
    public void setPropStr(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    @Override
    public int getPropInt(String key, int defaultValue) {
        try {
            String value = getPropStr(key);
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    /** The listener also receives login, logout and extend-func results when it implements them. */
    @Override
    public void ntInit(OnFinishInitListener listener) {
        this.listener = listener;
        init(listener);
    }

    @Override
    public void ntLogin() {
        login();
    }

    @Override
    public void ntLogout() {
        logout();
    }

    @Override
    public void ntOpenManager() {
        openManager();
    }

    @Override
    public void ntUpLoadUserInfo() {
        upLoadUserInfo();
    }

    /** Only pay by index is answered: the order is reported as not paid. */
    @Override
    public void ntExtendFunc(String json) {
        try {
            JSONObject req = new JSONObject(json);
            if ("payByIndex".equals(req.optString("methodId"))) {
                JSONObject res = new JSONObject();
                res.put("methodId", "payByIndex");
                res.put("index", req.optString("index"));
                res.put("orderId", "");
                res.put("orderStatus", "3");
                res.put("orderErrReason", "unpaid");
                res.put("orderChannel", getChannel());
                extendFuncCall(res.toString());
            }
        } catch (Exception e) {
            UniSdkUtils.d("UniSDK Base", "ntExtendFunc: " + e.getMessage());
        }
    }

    @Override
    public void ntGuestBind() {
    }

    @Override
    public void ntGameLoginSuccess() {
    }

    @Override
    public void ntShowCompactView(boolean isRead) {
    }

    @Override
    public void ntPresentQRCodeScanner(String extra, int requestCode) {
    }

    @Override
    public void ntOpenWebView(String url) {
    }

    @Override
    public boolean ntHasPlatform(String platform) {
        return false;
    }

    protected void loginDone(int code) {
        Object l = listener;
        if (l instanceof OnLoginDoneListener) {
            ((OnLoginDoneListener) l).loginDone(code);
        }
    }

    protected void logoutDone(int code) {
        Object l = listener;
        if (l instanceof OnLogoutDoneListener) {
            ((OnLogoutDoneListener) l).logoutDone(code);
        }
    }

    protected void extendFuncCall(String json) {
        Object l = listener;
        if (l instanceof OnExtendFuncListener) {
            ((OnExtendFuncListener) l).onExtendFuncCall(json);
        }
    }

    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void handleOnConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void handleOnNewIntent(Intent intent) {
    }

    @Override
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void handleOnSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void handleOnWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void handleOnStart() {
    }

    @Override
    public void handleOnRestart() {
    }

    @Override
    public void handleOnResume() {
    }

    @Override
    public void handleOnPause() {
    }

    @Override
    public void handleOnStop() {
    }

    @Override
    public void handleOnBackPressed() {
    }
}
