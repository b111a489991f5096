/*
 * Implements the blocking HTTP calls of HttpSyncRequestProtocol on OkHttp. Each public method
 * builds a body and a request through HttpUtils.buildRequestWithHeaders, then passes it to
 * execute. execute runs the call on the calling thread and packs the status, headers, body text or
 * exception into an HttpSyncRequestResult. The subclasses shown supply the client through
 * getOkHttpClient, building it from createOkHttpBuilder plus their own timeouts. Exceptions inside
 * execute do not reach callers; they come back as a result with success set to false.
 */
package com.eldanex.http;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class AbstractHttpSyncRequest implements HttpSyncRequestProtocol {

    /**
     * Shared starting builder: the SSL socket factory, trust manager and hostname verifier come
     * from HttpSocketFactory, and SSL redirects are not followed. Debug SDK builds also get an
     * HttpLogInterceptor tagged logTag. Callers add timeouts and call build.
     */
    public OkHttpClient.Builder createOkHttpBuilder(String logTag) {
        // Only the first trust manager is used; it is cast to X509TrustManager because OkHttp's
        // sslSocketFactory overload needs one.
        X509TrustManager trustManager = (X509TrustManager) HttpSocketFactory.getTrustManager()[0];
        SSLSocketFactory sslSocketFactory = HttpSocketFactory.getSSLSocketFactory();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followSslRedirects(false)
                .hostnameVerifier(HttpSocketFactory.getHostnameVerifier())
                .sslSocketFactory(sslSocketFactory, trustManager);
        if (HttpUtils.isDebugSdk()) {
            builder.addInterceptor(new HttpLogInterceptor(logTag));
        }
        return builder;
    }

    /**
     * A completed exchange sets errorCode to the HTTP status, even for a status such as 404 or
     * 500, and sets success from isSuccessful. Only a thrown exception produces the negative
     * codes.
     */
    private HttpSyncRequestResult execute(Request request) {
        HttpSyncRequestResult result = new HttpSyncRequestResult();
        Response response = null;
        try {
            response = getOkHttpClient().newCall(request).execute();
            result.setErrorCode(response.code());
            result.setResponseHeaders(response.headers());
            result.setSuccess(response.isSuccessful());
            if (response.body() != null) {
                // string() reads the whole body into memory, and it must run before the finally
                // block closes the response.
                result.setResult(response.body().string());
            }
        } catch (Exception e) {
            result.setSuccess(false);
            // -1104 for SocketTimeoutException and -1103 for anything else. An exception thrown
            // while reading the body replaces the HTTP status already stored.
            result.setErrorCode(e instanceof SocketTimeoutException ? -1104 : -1103);
            result.setException(e);
        } finally {
            // Runs on both paths; response is still null here if the call threw before returning.
            HttpUtils.closeIo(response);
        }
        return result;
    }

    @Override
    public HttpSyncRequestResult postJsonWithHeaders(String url, String json, Map<String, String> headers) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return execute(HttpUtils.buildRequestWithHeaders(url, headers).post(body).build());
    }

    @Override
    public HttpSyncRequestResult delWithJsonHeaders(String url, String json, Map<String, String> headers) {
        // DELETE with a JSON body, which OkHttp accepts through delete(body).
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return execute(HttpUtils.buildRequestWithHeaders(url, headers).delete(body).build());
    }

    @Override
    public HttpSyncRequestResult uploadBytesByPut(String url, MediaType mediaType, Map<String, String> headers, byte[] bytes, UploadProgressListener uploadProgressListener) {
        // The byte body is wrapped in ProgressRequestBody together with uploadProgressListener,
        // and the PUT then goes through the same execute path.
        RequestBody body = new ProgressRequestBody(RequestBody.create(mediaType, bytes), uploadProgressListener);
        return execute(HttpUtils.buildRequestWithHeaders(url, headers).put(body).build());
    }

    @Override
    public HttpSyncRequestResult uploadFileByPut(String url, MediaType mediaType, Map<String, String> headers, File file, UploadProgressListener uploadProgressListener) {
        RequestBody body = new ProgressRequestBody(RequestBody.create(mediaType, file), uploadProgressListener);
        return execute(HttpUtils.buildRequestWithHeaders(url, headers).put(body).build());
    }

    @Override
    public HttpSyncRequestResult postHeaders(String url, MediaType mediaType, Map<String, String> headers) {
        // OkHttp requires a body for POST, so a headers-only post sends a zero-byte body with the
        // given media type.
        RequestBody body = RequestBody.create(new byte[0], mediaType);
        return execute(HttpUtils.buildRequestWithHeaders(url, headers).post(body).build());
    }
}
