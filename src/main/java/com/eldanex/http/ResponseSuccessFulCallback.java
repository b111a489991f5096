/*
 * Turns OkHttp's raw response callbacks into two abstract hooks that run on the main thread.
 * onResponse reads the body as text. A 2xx response with a non-empty body goes to
 * onCallbackSuccess, and an empty body becomes failure -1101. A non-2xx response becomes a failure
 * carrying the status code and either the body or a fixed message. Every failure goes through
 * onFailure, which logs the URL and then calls onFail.
 */
package com.eldanex.http;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ResponseSuccessFulCallback implements HttpCallBack {

    public final static String TAG = HttpUtils.buildLogTAG("Callback");

    public Type classType;

    /**
     * Records a type argument only when the runtime class's direct superclass is parameterized;
     * otherwise classType stays null.
     */
    public ResponseSuccessFulCallback() {
        try {
            Type genericSuperClass = getClass().getGenericSuperclass();
            if (null != genericSuperClass && genericSuperClass instanceof ParameterizedType) {
                this.classType =
                        ((ParameterizedType) genericSuperClass).getActualTypeArguments()[0];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e("HttpCallBackImpl", e.getLocalizedMessage());
        }
    }

    public Type getClassType() {
        return classType;
    }

    public abstract void onCallbackSuccess(Call call, String responseString);

    public abstract void onFail(int code, String error);

    @Override
    public void onFailure(final Call call, final int code, final String msg) {
        String requestUrl = null;
        try {
            requestUrl = call.request().url().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "onFailure,url=" + requestUrl + ",code=" + code + ",msg=" + msg);

        HttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onFail(code, msg);
            }
        });
    }

    @Override
    public void onResponse(final Call call, final Response response) {

        if (response.isSuccessful()) {

            String successInfo = null;

            try {
                // The body can be read only once. If reading fails, successInfo stays null and is
                // reported as the -1101 failure.
                successInfo = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(successInfo)) {
                // Calls onFailure directly, so this path also logs the failure and then runs
                // onFail on the main thread.
                onFailure(call, -1101, "result string is null");
                return;
            }

            final String finalSuccessInfo = successInfo;

            // The body has already been read on the calling thread, so only the hook itself moves
            // to the main thread.
            HttpUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onCallbackSuccess(call, finalSuccessInfo);
                }
            });
        } else {
            String errorInfo = null;
            try {
                errorInfo = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: a 404 with an empty body reports code 404 with the message response no
            // successFul.
            onFailure(call, response.code(), TextUtils.isEmpty(errorInfo) ? "response no successFul" : errorInfo);
        }
    }
}
