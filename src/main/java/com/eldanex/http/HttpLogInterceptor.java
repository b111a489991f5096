/*
 * OkHttp interceptor that logs each request's method and URL, proceeds down the chain, then logs
 * the status, the URL and the elapsed milliseconds. AbstractHttpSyncRequest adds it only in debug
 * SDK builds.
 */
package com.eldanex.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLogInterceptor implements Interceptor {

    public final String tag;

    public HttpLogInterceptor(String tag) {
        this.tag = HttpUtils.buildLogTAG(tag);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        Log.d(tag, "--> " + request.method() + " " + request.url());
        // If proceed throws, the exception propagates and the response line is not logged.
        Response response = chain.proceed(request);
        Log.d(tag, "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
