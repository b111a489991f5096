/*
 * Static helpers shared by the request classes. They build OkHttp requests for form POST and
 * multipart POST, return header-only builders, append URL-encoded query strings, turn a Map or an
 * a=b&c=d string into HttpParams arrays, and guess a file's MIME type. A Handler on the main
 * looper lets work be posted to, or run on, the UI thread. Every header loop here skips entries
 * whose key or value is empty.
 */
package com.eldanex.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {

    /**
     * Holds the same prefix that buildLogTAG writes, though buildLogTAG spells the text out rather
     * than reading this field.
     */
    public static final String TAG = "WL_Http";
    /**
     * Created when the class loads and bound to the main Looper, so anything posted through it
     * runs on the UI thread.
     */
    public final static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Example: buildLogTAG("Callback") returns WL_Http[Callback].
     */
    public static final String buildLogTAG(String subClass){
        StringBuilder builder = new StringBuilder();
        builder.append("WL_Http").append("[").append(subClass).append("]");
        return builder.toString();
    }

    public static Request buildMultipartFormRequest(String url, String tag, HttpParams[] params, Map<String, String> headers,
                                            Map<String, File> files) {
        // A null params array becomes an empty one so the loop below can run; headers and files
        // may also be null.
        params = validateParam(params);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (HttpParams param : params) {
            // Each text param becomes a form-data part with no content type, and its key goes
            // unescaped into the quoted name.
            builder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"" + param.getKey() + "\""),
                    RequestBody.create(null, param.getValue()));
        }

        if (files != null) {
            RequestBody fileBody = null;
            for (Map.Entry<String, File> fileEntry : files.entrySet()) {
                String fileKeyName = fileEntry.getKey();
                File file = fileEntry.getValue();
                // An entry with an empty field name or a null file is skipped instead of failing
                // the whole request.
                if (TextUtils.isEmpty(fileKeyName) || file == null) {
                    continue;
                }
                String fileName = file.getName();
                // The content type is guessed from the file name and falls back to
                // application/octet-stream.
                fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);
                builder.addPart(
                        Headers.of("Content-Disposition",
                                "form-data; name=\"" + fileKeyName + "\"; filename=\"" + fileName + "\""),
                        fileBody);
            }
        }


        RequestBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(requestBody);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    requestBuilder.addHeader(key, value);
                }
            }
        }

        // The tag is set only when it is non-empty; otherwise the builder's tag is left unset.
        if (!TextUtils.isEmpty(tag)) {
            requestBuilder.tag(tag);
        }
        return requestBuilder.build();
    }

    /**
     * Sends a url-encoded FormBody rather than multipart. A null params array sends an empty form.
     */
    public static Request buildPostRequest(String url, HttpParams[] params, Map<String, String> headers) {
        if (params == null) {
            params = new HttpParams[0];
        }
        FormBody.Builder builder = new FormBody.Builder();

        for (HttpParams param : params) {
            // FormBody.Builder URL-encodes the key and value itself, so both are passed raw.
            builder.add(param.getKey(), param.getValue());
        }

        RequestBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(requestBody);

        if (headers != null) {
             for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    requestBuilder.addHeader(key, value);
                }
            }
        }
        return requestBuilder.build();
    }

    /**
     * Returns the builder rather than a Request, so the caller chooses the method and body.
     */
    public static Request.Builder buildRequestWithHeaders(String url, Map<String, String> headers) {
        Request.Builder requestBuilder = new Request.Builder()
                .url(url);
        if (headers != null) {
             for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    requestBuilder.addHeader(key, value);
                }
            }
        }
        return requestBuilder;
    }

    /**
     * Ignores null and prints close failures instead of throwing, so it can be called from finally
     * blocks.
     */
    public static final void closeIo(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the text after the last slash: a/b/c.txt gives c.txt, a path with no slash comes
     * back whole, and a trailing slash gives an empty string. A null path triggers the caught
     * exception and is returned as null.
     */
    public static String getFileName(String path) {
        try {
            int separatorIndex = path.lastIndexOf("/");
            return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
    /**
     * Appends key=value& for each entry after url?, then drops the last character. For example, x
     * with {a: "1 2"} gives x?a=1+2, and x with an empty map gives x. With a null map the url is
     * returned as it is, with no question mark.
     */
    public static String getRequestAppendQuery(String url, Map<String, String> args) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url + "?");
        if (args != null) {
            for (Map.Entry entry : args.entrySet()) {
                stringBuilder.append(encodeQueryPart((String) entry.getKey()) + "=" + encodeQueryPart((String) entry.getValue()) + "&");
            }
            url = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
        }
        return url;
    }

    /**
     * Uses UTF-8 form encoding, so a space becomes +. A null part is returned as null.
     */
    private static String encodeQueryPart(String part) {
        if (part == null) {
            return null;
        }
        try {
            return URLEncoder.encode(part, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return part;
        }
    }

    /**
     * Renders the full stack trace as a string; it returns fixed messages instead when the
     * throwable is null or printing fails.
     */
    public static final String getStackFromException(Throwable throwable) {
        if (throwable == null) {
            return "exception is null";
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        try {
            throwable.printStackTrace(printWriter);
            return stringWriter.toString();
        } catch (Exception e) {
        } finally {
            // Runs after the return value has been computed, so closing the writers does not
            // change the returned text.
            printWriter.close();
            closeIo(stringWriter);
        }
        return "getStackFromException has exception";
    }

    public static String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // The lookup goes by the file-name extension in the JDK's file-name map.
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    public static boolean isDebugSdk() {
        return HttpRequestFactory.getInstance().isDebugMode();
    }

    /**
     * A background thread with no Looper gets null from myLooper, which never equals the main
     * Looper.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
    /**
     * Map 转换成 HttpParams[]
     */
    public static HttpParams[] map2Params(Map<String, String> map) {
        // A null map gives an empty array; otherwise entries are copied in the map's iteration
        // order.
        if (map == null) {
            return new HttpParams[0];
        }
        HttpParams[] params = new HttpParams[map.size()];

        int index = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params[index] = new HttpParams(entry.getKey(), entry.getValue());
            index++;
        }
        return params;
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * On the main thread the runnable runs synchronously, before this method returns; from any
     * other thread it is queued and runs later.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * 把字符串转换成 HttpParams[]
     */
    public static HttpParams[] stringToParams(String postString) {
        // Values are not URL-decoded, and a value is kept only when the pair splits into exactly
        // two pieces. Example: a=1&b&c=2=3 gives a=1, b="" and c="".
        if (postString == null || "".equals(postString)) {
            return new HttpParams[0];
        }
        String[] postStrArray = postString.split("&");
        int i = 0;
        HttpParams postParams[] = new HttpParams[postStrArray.length];
        for (String str : postStrArray) {
            String[] keyValues = str.split("=");
            postParams[i++] = new HttpParams(keyValues[0], keyValues.length == 2 ? keyValues[1] : "");
        }
        return postParams;
    }

    /**
     * Used by the multipart builder so that a null array never reaches its loop.
     */
    public static HttpParams[] validateParam(HttpParams[] params) {
        if (params == null) {
            return new HttpParams[0];
        }
        return params;
    }
}
