/*
 * Builds each endpoint URL from one of two base strings, chosen by the debug flag, passed through
 * ApiPaths.host, with the path appended. setDebug takes effect for URLs built after it.
 */
package com.netease.gl.glidentify.http;

import app.network.ApiPaths;

/**
 * The identity server's endpoints. The online and the test server (chosen by the "istest" ext of
 * the identify data) are served where the app's hosts setting points.
 */
public class HttpConstant {
    private static final String HOST_ONLINE = "https://identify/identify";
    private static final String HOST_TEST = "https://identify/identify-test";

    /**
     * volatile, so a change made on one thread is seen by url() on another.
     */
    private static volatile boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    private static String url(String path) {
        // With debug true, getUrlLog gives ApiPaths.host(HOST_TEST) followed by "/log".
        return ApiPaths.host(debug ? HOST_TEST : HOST_ONLINE) + path;
    }

    public static String getUrlChannelStrategy() {
        return url("/channel/strategy");
    }

    public static String getUrlAwardedToken() {
        return url("/token/awarded");
    }

    public static String getUrlConfigList() {
        return url("/config/list");
    }

    public static String getUrlRealNameInfo() {
        return url("/realname/info");
    }

    public static String getUrlSendSms() {
        return url("/sms/send");
    }

    public static String getUrlVerifySms() {
        return url("/sms/verify");
    }

    public static String getUrlVerifyID() {
        return url("/id/verify");
    }

    public static String getUrlInit() {
        return url("/face/init");
    }

    public static String getUrlCheck() {
        return url("/face/check");
    }

    public static String getUrlValidate() {
        return url("/face/validate");
    }

    public static String getUrlLog() {
        return url("/log");
    }
}
