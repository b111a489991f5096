/*
 * Models a secured reply that Gson parses from the short keys c, d, t, n and s.
 * SecurityInterceptor first calls isOk to check the signature and code. It then calls
 * toOriginString to decrypt, gunzip and restore the plain JSON body, passing the request's session
 * id and n to both.
 */
package com.netease.epay.sdk.base.network.security;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.security.channel.SecurityChannel;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public class SecurityResponseInfo {

    // {"c":"000000","d":"xxx","t":111111,"n":"xxx","s":"sss"}

    @SerializedName("c")
    private String code;

    @SerializedName("d")
    private String data;

    @SerializedName("t")
    public long timestamp;

    @SerializedName("n")
    private String nonce;

    @SerializedName("s")
    private String signature;

    public String getCode() {
        return this.code;
    }

    /**
     * Recomputes the signature over the data string's bytes, using an empty string when data is
     * empty. It also uses the reply's own timestamp, nonce and code plus the request nonce. A
     * matching signature is not enough: the code must also be "000000".
     */
    public boolean isOk(String sessionId, String requestNonce) {
        if (TextUtils.isEmpty(this.signature)) {
            return false;
        }
        String row = TextUtils.isEmpty(this.data) ? "" : this.data;
        byte[] raw = row.getBytes();
        String base64 = SecurityInterceptor.base64Encode(SecurityChannel.respSig(raw, sessionId, this.timestamp, this.nonce, this.code, requestNonce));
        return this.signature.equals(base64) && "000000".equals(this.code);
    }

    public String toOriginString(String sessionId, String requestNonce) throws IOException {
        byte[] decoded = SecurityInterceptor.base64Decode(data);
        byte[] unSec = SecurityChannel.decrypt(decoded, sessionId, this.timestamp, this.nonce, requestNonce);
        String str = gunzipToString(unSec);
        JsonObject map = SdkGson.parse(str);
        if (map == null) {
            throw new SecurityChannelException("FC0011", "Parse response unzip data failed(NOT JSON)!");
        }
        // msg is Base64-encoded again, mirroring SecurityRequestInfo, which decoded it, so callers
        // receive the field in its usual form.
        map.addProperty("msg", SecurityInterceptor.base64Encode(map.get("msg").getAsString().getBytes("UTF-8")));
        return map.toString();
    }

    private String gunzipToString(byte[] input) throws IOException {
        Buffer buffer = new Buffer();
        buffer.write(input);
        GzipSource gzipSource = new GzipSource(buffer);
        BufferedSource bufferedSource = Okio.buffer(gzipSource);
        // The whole decompressed stream is read as UTF-8 text.
        String res = bufferedSource.readUtf8();
        gzipSource.close();
        return res;
    }


}
