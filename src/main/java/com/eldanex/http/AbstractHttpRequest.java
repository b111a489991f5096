/*
 * Sends every HttpRequestProtocol call as an asynchronous OkHttp request on the client returned by
 * getOkHttpClient. Each public method builds a Request, enqueues it, and routes the outcome
 * through two shared helpers. The requests can be a GET with a query, a JSON or form POST, a
 * multipart POST, a DELETE or PUT with a body, or a POST with an empty body. callbackError turns a
 * failure into a numeric code and a message, and callbackSuccess passes the Response on or closes
 * it when there is no callback. createOkHttpBuilder gives callers a builder with the TLS settings
 * from HttpSocketFactory and, in debug SDK builds, a logging interceptor.
 */
package com.eldanex.http;

import android.text.TextUtils;

import com.eldanex.storage.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class AbstractHttpRequest implements HttpRequestProtocol {
    private void _getWithHeaders(String url, Map<String, String> headers, final HttpCallBack callback) {
        // Header handling is left to HttpUtils.buildRequestWithHeaders; the get overloads always
        // pass null headers.
        final Request request = HttpUtils.buildRequestWithHeaders(url, headers).build();
        final Call call = getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call responseCall, Response response) {
                callbackSuccess(call, callback, response);
            }
        });

    }

    private void _postJsonWithHeaders(String url, String json, Map<String, String> headers, final HttpCallBack callback) {
        // The JSON string is sent as given, labelled as UTF-8 JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        final Request request = HttpUtils.buildRequestWithHeaders(url, headers).post(body).build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callbackSuccess(call, callback, response);
            }
        });
    }

    private void _postParamsWithHeaders(String url, HttpParams[] params, Map<String, String> headers, final HttpCallBack callback) {
        // Building the form body from the HttpParams array and the headers is left to
        // HttpUtils.buildPostRequest.
        Request request = HttpUtils.buildPostRequest(url, params, headers);
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callbackSuccess(call, callback, response);
            }
        });
    }

    private void callbackError(Call call, HttpCallBack callback, Exception error) {
        // With no callback, the failure is dropped silently.
        if (callback == null) {
            return;
        }
        // Every failure gets -1103 except a SocketTimeoutException, which gets -1104. For example,
        // a read timeout yields -1104, while a refused connection keeps -1103. A null error keeps
        // the message "_null".
        int resultCode = -1103;
        String errorMessage = "_null";
        if (error != null) {
            errorMessage = error.toString();
            if (error instanceof SocketTimeoutException) {
                resultCode = -1104;
            }
        }
        callback.onFailure(call, resultCode, errorMessage);
    }

    /**
     * With a callback, the response body is not read or closed here; the callback receives the
     * open Response. Without one, the response is closed.
     */
    private void callbackSuccess(Call call, HttpCallBack callback, Response response) {
        if (callback == null) {
            // No one will read this body, so closing it here releases the connection.
            if (response != null) {
                response.close();
            }
            return;
        }
        callback.onResponse(call, response);
    }

    public OkHttpClient.Builder createOkHttpBuilder(String logTag) {
        X509TrustManager trustManager;
        SSLSocketFactory sslSocketFactory;
        // Only the first trust manager is used, and it must be an X509TrustManager, or the cast
        // throws ClassCastException.
        trustManager = (X509TrustManager) HttpSocketFactory.getTrustManager()[0];
        sslSocketFactory = HttpSocketFactory.getSSLSocketFactory();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // With followSslRedirects(false), OkHttp does not follow redirects that switch between
        // HTTP and HTTPS.
        builder.followSslRedirects(false)
                .hostnameVerifier(HttpSocketFactory.getHostnameVerifier())//设置https域名校验
                .sslSocketFactory(sslSocketFactory, trustManager);//设置https证书
        // The logging interceptor is added only when HttpUtils.isDebugSdk reports a debug build.
        if(HttpUtils.isDebugSdk()){
            HttpLogInterceptor interceptor = new HttpLogInterceptor(logTag);
            builder.addInterceptor(interceptor);
        }
        return builder;
    }

    @Override
    public void delWithJsonHeaders(String url, String json, Map<String, String> headers, final HttpCallBack callback) {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, json);
        // The JSON is sent as the body of a DELETE request.
        Request.Builder builder = new Request.Builder().url(url).delete(body);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with an empty or null key or value are skipped instead of being passed
                // to addHeader. For example, {"token": ""} sends no token header.
                if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                    builder.addHeader(key, value);
                }
            }
        }
        Request request = builder.build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callbackSuccess(call, callback, response);
            }
        });
    }

    @Override
    public void get(String url, HttpCallBack callback) {
        // The URL is used as given, with no query and no headers.
        _getWithHeaders(url, null, callback);
    }

    @Override
    public void get(String url, Map<String, String> params, final HttpCallBack callback) {
        // The params are appended to the URL as a query string by HttpUtils.
        _getWithHeaders(HttpUtils.getRequestAppendQuery(url, params), null, callback);
    }

    @Override
    public void getWithHeaders(String url, Map<String, String> params, Map<String, String> headers, final HttpCallBack callback) {
        _getWithHeaders(HttpUtils.getRequestAppendQuery(url, params), headers, callback);
    }

    @Override
    public void postHeaders(String url, MediaType mediaType, Map<String, String> headers, final HttpCallBack callback) {
        // A zero-length body of the given media type, so the request carries only the headers.
        RequestBody body = RequestBody.create(new byte[0], mediaType);
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                    builder.addHeader(key, value);
                }
            }
        }
        Request request = builder.build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callbackSuccess(call, callback, response);
            }
        });
    }

    @Override
    public void postJson(String url, String json, HttpCallBack callback) {
        _postJsonWithHeaders(url, json, null, callback);
    }

    @Override
    public void postJson(String url, Map<String, String> params, HttpCallBack callback) {
        // The map is serialised to a JSON object by GsonUtils before it is sent.
        _postJsonWithHeaders(url, GsonUtils.toJSONString(params), null, callback);
    }

    @Override
    public void postJsonWithHeaders(String url, String json, Map<String, String> headers, final HttpCallBack callback) {
        _postJsonWithHeaders(url, json, headers, callback);
    }

    @Override
    public void postJsonWithHeaders(String url, Map<String, String> params, Map<String, String> headers, final HttpCallBack callback) {
        _postJsonWithHeaders(url, GsonUtils.toJSONString(params), headers, callback);
    }

    @Override
    public void postParams(String url, Map<String, String> params, HttpCallBack callback) {
        // The map is converted to an HttpParams array for a form-encoded body.
        _postParamsWithHeaders(url, HttpUtils.map2Params(params), null, callback);
    }

    @Override
    public void postParamsWithHeaders(String url, Map<String, String> params, Map<String, String> headers, HttpCallBack callback) {
        _postParamsWithHeaders(url, HttpUtils.map2Params(params), headers, callback);
    }

    @Override
    public void postParamsWithHeadersAndFiles(String url, String subType, Map<String, String> params, Map<String, String> headers, Map<String, File> attachments, final HttpCallBack callback) {
        // The multipart body, built from subType, params, headers and files, comes ready-made from
        // HttpUtils.
        Request request = HttpUtils.buildMultipartFormRequest(url, subType, HttpUtils.map2Params(params), headers, attachments);
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callbackSuccess(call, callback, response);
            }
        });
    }

    @Override
    public void setOkHttpClient(OkHttpClient okHttpClient) {

    }

    @Override
    public void uploadBytesByPut(String url, MediaType mediaType, Map<String, String> headers, byte[] bytes, HttpCallBack callback) {
        // The byte array is sent as the PUT body with the given media type.
        RequestBody body = RequestBody.create(mediaType, bytes);
        Request.Builder builder = new Request.Builder().url(url).put(body);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                    builder.addHeader(key, value);
                }
            }
        }
        Request request = builder.build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callbackSuccess(call, callback, response);
            }
        });
    }

    @Override
    public void uploadFileByPut(String url, MediaType mediaType, Map<String, String> headers, File file, final HttpCallBack callback) {
        // OkHttp reads the file only when it writes the body, so the file must still exist when
        // the request is sent.
        RequestBody body = RequestBody.create(mediaType, file);
        Request.Builder builder = new Request.Builder().url(url).put(body);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                    builder.addHeader(key, value);
                }
            }
        }
        Request request = builder.build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callbackSuccess(call, callback, response);
            }
        });
    }
}
