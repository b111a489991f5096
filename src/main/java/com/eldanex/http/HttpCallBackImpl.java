/*
 * Parses a successful response string into a typed HttpBaseEntity with Gson, then routes it. A
 * parse failure or null result goes to onFail(-1102, ...). A body reporting failure goes to onFail
 * with its own code and message. Any other body goes to onSuccess.
 */
package com.eldanex.http;

import android.util.Log;

import com.eldanex.storage.GsonUtils;

import java.lang.reflect.Type;

import okhttp3.Call;

public abstract class HttpCallBackImpl<T extends HttpBaseEntity> extends ResponseSuccessFulCallback {

    public abstract void onSuccess(T data);

    @Override
    public void onCallbackSuccess(Call call, String responseString) {
        T data = null;
        try {
            // When classType is null, the body is parsed as WLHttpBase instead.
            Type type = classType != null ? classType : WLHttpBase.class;
            data = GsonUtils.fromJson(responseString, type);
        } catch (Exception e) {
            Log.e(TAG, "parse error:" + e);
        }
        if (data == null) {
            onFail(-1102, "parse result error");
            return;
        }
        if (data.isResponseSuccess()) {
            onSuccess(data);
        } else {
            onFail(data.getErrorCode(), data.getErrorMsg());
        }
    }
}
