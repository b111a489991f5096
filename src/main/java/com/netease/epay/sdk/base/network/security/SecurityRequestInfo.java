/*
 * Turns a form request into its secured form and holds the values sent with it. securityRequest
 * reads the original body and rebuilds its parameters as JSON, with msg decoded from Base64. It
 * gzips and encrypts that JSON with SecurityChannel, signs the Base64 result, and posts d, t, n, s
 * and an optional sid as a new form with the security header. The getters return "" for empty
 * fields, so the form always gets non-null values.
 */
package com.netease.epay.sdk.base.network.security;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.gson.JsonObject;
import com.netease.epay.sdk.base.network.Base64DataConverter;
import com.netease.epay.sdk.security.channel.SecurityChannel;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.GzipSink;

public class SecurityRequestInfo {

    public String data;
    public long timestamp;
    public String nonce;
    public String sessionId;
    public String signature;

    public String getData() {
        if (TextUtils.isEmpty(this.data)) {
            return "";
        }
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getNonce() {
        if (TextUtils.isEmpty(nonce)) {
            return "";
        }
        return this.nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSignature() {
        if (TextUtils.isEmpty(signature)) {
            return "";
        }
        return this.signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Returns null when the request has no body, or when its parameters come back null or empty.
     * SecurityInterceptor takes that as the cue to send the request unchanged and exclude its
     * method.
     */
    public static Pair<Request, String> securityRequest(Request request, String sessionId, String n, long t) throws IOException {

        RequestBody requestBody = request.body();
        if (requestBody == null) {
            return null;
        }
        Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);

        String origBody = buffer.readUtf8();

        Map<String, String> m = Base64DataConverter.getParameter(origBody);
        if (m == null || m.isEmpty()) {
            return null;
        }

        JsonObject map = new JsonObject();
        for (Map.Entry<String, String> entry : m.entrySet()) {
            map.addProperty(entry.getKey(), entry.getValue());
        }

        // msg arrives Base64-encoded and is decoded to UTF-8 text for the JSON;
        // SecurityResponseInfo.toOriginString reverses this on the reply.
        String msg = map.get("msg").getAsString();
        map.addProperty("msg", new String(SecurityInterceptor.base64Decode(msg), "UTF-8"));

        byte[] raw = map.toString().getBytes("UTF-8");

        byte[] zip = SecurityRequestInfo.gzip(raw);
        SecurityRequestInfo securityRequestInfo = new SecurityRequestInfo();

        securityRequestInfo.setData(SecurityInterceptor.base64Encode(SecurityChannel.encrypt(zip, sessionId, t, n)));
        securityRequestInfo.sessionId = sessionId;
        securityRequestInfo.timestamp = t;
        // The signature covers the bytes of the Base64 data string, not the raw ciphertext. It
        // uses the same sessionId, t and n as the encryption.
        securityRequestInfo.setSignature(SecurityInterceptor.base64Encode(SecurityChannel.reqSig(securityRequestInfo.getData().getBytes(), sessionId, t, n)));

        securityRequestInfo.setNonce(n);


        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.header(SecurityInterceptor.SECURITY_HEADER_KEY, SecurityInterceptor.SECURITY_HEADER_VAL);

        FormBody.Builder builder = new FormBody.Builder()
                .add("d", securityRequestInfo.getData())
                .add("t", Long.toString(securityRequestInfo.timestamp))
                .add("n", securityRequestInfo.getNonce())
                .add("s", securityRequestInfo.getSignature());
        if (!TextUtils.isEmpty(sessionId)) {
            builder.add("sid", sessionId);
        }
        FormBody build = builder
                .build();
        // Content-Length is reset to the new form's length because the replacement body differs in
        // size from the original.
        requestBuilder.header(SecurityInterceptor.HEADER_CONTENT_LENGTH, Long.toString(build.contentLength()));
        // The original HTTP method is kept. The second element is this object's toString, which
        // SecurityInterceptor does not use.
        return new Pair<>(requestBuilder.method(request.method(), build).build(), securityRequestInfo.toString());
    }

    protected SecurityRequestInfo() {

    }

    /**
     * Compresses at level 9 into an in-memory buffer. The first close writes the gzip trailer, so
     * the buffer is read only after it.
     */
    static byte[] gzip(byte[] input) throws IOException {
        GzipSink gzip;
        Buffer buffer = new Buffer();
        gzip = new GzipSink(buffer);
        gzip.deflater().setLevel(9);
        Buffer source = new Buffer();
        source.write(input);
        gzip.write(source, input.length);
        gzip.close();
        byte[] result = buffer.readByteArray();
        gzip.close();
        return result;
    }

    @Override
    public String toString() {
        return "SRI{" +
                "d='" + data + '\'' +
                ", t=" + timestamp +
                ", n='" + nonce + '\'' +
                ", sid='" + sessionId + '\'' +
                ", s='" + signature + '\'' +
                '}';
    }
}
