package com.netease.gl.glidentify.video.utils;

import android.util.Log;

import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * The identity SDK's log: debug lines (once enabled) and telemetry events, which are posted to the
 * identity server's log endpoint.
 */
public class DLog {
    private static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void postLog(String event, Map<String, Object> ext) {
        postLog(event, null, ext, null);
    }

    /** Sends one event of the given page, with its ext fields and the page's own params. */
    public static void postLog(String event, String page, Map<String, Object> ext, Map<String, Object> params) {
        Map<String, Object> body = new HashMap<>();
        body.put("event", event);
        body.put("page", page);
        body.put("ext", ext);
        body.put("params", params);
        body.put("account", GLIdentifyProfile.getAccount());
        body.put("appKey", GLIdentifyProfile.getAppKey());
        body.put("time", System.currentTimeMillis());
        d("DLog", "postLog " + body);
        HttpUtils.postHttpsStrict(HttpConstant.getUrlLog(), body, null);
    }
}
