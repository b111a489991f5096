/*
 * Declares the asynchronous operations that each timeout profile implements: GET with optional
 * query params and headers, form and multipart POST, JSON POST and DELETE, and PUT uploads of
 * bytes or a file. No operation returns a value; results come back through the HttpCallBack.
 * setOkHttpClient and getOkHttpClient expose the client an implementation sends with, and
 * ShortTimeoutHttpRequestImpl, for one, ignores a null client passed to the setter.
 */
package com.eldanex.http;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public interface HttpRequestProtocol {

    void get(String url, HttpCallBack callBack);

    void get(String url, Map<String, String> params, HttpCallBack callBack);

    void getWithHeaders(String url, Map<String, String> params, Map<String, String> headers, HttpCallBack callBack);

    void postParamsWithHeaders(String url, Map<String, String> args, Map<String, String> headers, HttpCallBack callBack);

    void postParamsWithHeadersAndFiles(String url, String tag, Map<String, String> args, Map<String, String> headers, Map<String, File> fileMap, HttpCallBack callBack);

    void postParams(String url, Map<String, String> args, HttpCallBack callBack);

    void postJson(String url, String json, HttpCallBack callBack);

    void postJson(String url, Map<String, String> params, HttpCallBack callBack);

    void postHeaders(String url, MediaType mediaType, Map<String, String> headers,  HttpCallBack callBack);

    void postJsonWithHeaders(String url, Map<String, String> params, Map<String, String> headers, HttpCallBack callBack);

    void postJsonWithHeaders(String url, String json, Map<String, String> headers, HttpCallBack callBack);

    void delWithJsonHeaders(String url, String json, Map<String, String> headers, HttpCallBack callBack);

    void uploadBytesByPut(String url, MediaType mediaType, Map<String, String> headers, byte[] bytes, HttpCallBack callBack);

    void uploadFileByPut(String url, MediaType mediaType, Map<String, String> headers, File file, HttpCallBack callBack);

    void setOkHttpClient(OkHttpClient client);

    OkHttpClient getOkHttpClient();

}
