/*
 * Posts a JSON body on a pooled worker thread. The token header is added when present. Any HTTP
 * status is read back as UTF-8 text, or null on failure. The text reaches the callback on the main
 * looper. transform then turns that text into a GLResult. The payload is built by a Processor only
 * when the status code is 200.
 */
package com.netease.gl.glidentify.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.GLProtoResult;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON to the identity server off the main thread and hands the reply text (null when none
 * came) to the callback on the main thread. The token the awarded call returned goes with every
 * request.
 */
public class HttpUtils {
    /**
     * An unbounded cached pool: each request gets its own worker, and idle workers are reused.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface HttpCallback {
        void onResult(String result);
    }

    public interface Processor<T> {
        T handle(String json);
    }

    public static void postHttpsStrict(String url, Map<String, Object> params, HttpCallback callback) {
        // A null map becomes "", which the string overload then sends as "{}".
        postHttpsStrict(url, params == null ? "" : new JSONObject(params).toString(), callback);
    }

    public static void postHttpsStrict(String url, String body, HttpCallback callback) {
        // The token is read on the calling thread, so a token stored after this call does not go
        // with the request.
        String token = GLIdentifyProfile.getSDKToken();
        EXECUTOR.execute(() -> {
            String result = post(url, TextUtils.isEmpty(body) ? "{}" : body, token);
            // Delivery is always on the main thread, matching what ResultCallback users expect.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onResult(result);
                }
            });
        });
    }

    private static String post(String url, String body, String token) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each of connect and read may take up to 10 seconds before an exception, and so a
            // null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("token", token);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and above read the error stream, so a server error body still comes
            // back as text. No error stream gives null.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the stream, ending the loop; a full 4096-byte
                // buffer is copied and the loop goes on.
                for (int n; (n = stream.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            // Any failure, such as timeout, bad URL or I/O, yields null, and the callback is still
            // called.
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads a reply {code, message, result}; the processor makes the payload of "result" when the
     * code tells success. A missing or unreadable reply gives a result without status.
     */
    public static <T> GLResult<T> transform(String result, Processor<T> processor) {
        // An empty or null reply gives a result whose isSuccess is false and whose getResult is
        // null.
        if (TextUtils.isEmpty(result)) {
            return new GLResult<>(null, null);
        }
        try {
            JSONObject json = new JSONObject(result);
            // A missing code becomes -1 and a missing message becomes "", so neither counts as
            // success.
            GLProtoResult proto = new GLProtoResult(json.optInt("code", -1), json.optString("message"));
            T specific = null;
            // For example, code 500 keeps its status and message but leaves the payload null; a
            // null processor also leaves it null.
            if (processor != null && proto.getCode() == GLProtoResult.CODE_SUCCESS) {
                Object data = json.opt("result");
                // The processor gets null for a missing or JSON-null result. It gets the JSON text
                // for an object or array, and the plain text for a string.
                specific = processor.handle(data == null || data == JSONObject.NULL ? null : data.toString());
            }
            return new GLResult<>(proto, specific);
        } catch (Exception e) {
            return new GLResult<>(null, null);
        }
    }

    public static String getAndroidID() {
        Context context = GLIdentifyProfile.getContext();
        // Without a stored context the id is "", which is also returned when the platform gives
        // null.
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
