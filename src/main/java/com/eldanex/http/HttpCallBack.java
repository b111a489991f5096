/*
 * Async result callback: a failure carries the call with a code and message, and a response
 * carries the raw OkHttp Response.
 */
package com.eldanex.http;

import okhttp3.Call;
import okhttp3.Response;

public interface HttpCallBack {

    void onFailure(Call call, int code, String msg);

    void onResponse(Call call, Response response);
}
