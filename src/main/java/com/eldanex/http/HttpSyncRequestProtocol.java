/*
 * Declares blocking versions of some of the async operations: each call returns an
 * HttpSyncRequestResult instead of using a callback. The two PUT uploads take an
 * UploadProgressListener, the listener type that ProgressRequestBody reports to while a body is
 * written.
 */
package com.eldanex.http;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public interface HttpSyncRequestProtocol {

    HttpSyncRequestResult postJsonWithHeaders(String url, String json, Map<String, String> headers);

    HttpSyncRequestResult delWithJsonHeaders(String url, String json, Map<String, String> headers);

    HttpSyncRequestResult uploadBytesByPut(String url, MediaType mediaType, Map<String, String> headers, byte[] bytes, UploadProgressListener uploadProgressListener);

    HttpSyncRequestResult uploadFileByPut(String url, MediaType mediaType, Map<String, String> headers, File file, UploadProgressListener uploadProgressListener);

    HttpSyncRequestResult postHeaders(String url, MediaType mediaType, Map<String, String> headers);

    /**
     * 获取该请求协议的OkHttpClient客户端
     */
    OkHttpClient getOkHttpClient();
}
