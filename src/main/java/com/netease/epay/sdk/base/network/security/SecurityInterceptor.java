/*
 * Secures selected SDK requests inside an OkHttp chain by swapping the form body for an encrypted,
 * signed one and unwrapping the matching reply. intercept passes through any request whose tag is
 * not an EpayNetRequest. shouldSecure checks the enabled flag, failure count, URL list and
 * exclusion set before proceedSecured hands off to SecurityRequestInfo and SecurityResponseInfo.
 * Methods that fail go into excludedUrls and later go out plain, while resetState disables the
 * channel and persists a marker that SecurityChannelUtil reads on the next start.
 */
package com.netease.epay.sdk.base.network.security;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.base.network.EpayNetRequest;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.security.channel.SecurityChannel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("ALL")
public class SecurityInterceptor implements Interceptor {

    public static final String HEADER_CONTENT_LENGTH = "Content-Length";

    /**
     * SDK_VERSION strips the prefix, giving "7.8.2", so SECURITY_HEADER_VAL is "v1/7.8.2/3"; the
     * same version also prefixes the disable marker.
     */
    public static final String SDK_VERSION = "android7.8.2".replace("android", "");
    public static final String SECURITY_HEADER_KEY = "X-Epay-Security";
    public static final String SECURITY_HEADER_VAL = "v1/" + SDK_VERSION + "/3";

    public static final String PROP_SECURITY_LIST = "security";
    public static final String PROP_USE_SECURITY = "useSecurity";

    private final Application application;
    /**
     * Copy-on-write collections and atomics let config updates and concurrent calls touch this
     * state without locking.
     */
    private final List<String> securityList = new CopyOnWriteArrayList<>();
    private final AtomicBoolean enabled = new AtomicBoolean(true);

    /**
     * Methods listed here are never secured. The set is seeded with query_config.data, so its size
     * exceeds one as soon as any method has been added.
     */
    private final Set<String> excludedUrls;
    private final AtomicInteger failCount;

    public SecurityInterceptor(Application application) {
        this.application = application;
        SecurityChannel.init(SDK_VERSION);
        this.excludedUrls = new CopyOnWriteArraySet<>();
        this.excludedUrls.add("query_config.data");
        this.failCount = new AtomicInteger(0);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!(request.tag() instanceof EpayNetRequest)) {
            return chain.proceed(request);
        }
        if (shouldSecure((EpayNetRequest) request.tag())) {
            return proceedSecured(request, (EpayNetRequest) request.tag(), chain);
        }
        return chain.proceed(request);
    }

    public void setEnabled(boolean enable) {
        enabled.set(enable);
    }

    /**
     * A null list is ignored and keeps the current entries; otherwise the list is replaced as a
     * whole.
     */
    public void setSecurityList(List<String> securityList) {
        if (securityList == null) {
            return;
        }
        this.securityList.clear();
        this.securityList.addAll(securityList);
    }


    public void updateByConfig(@Nullable JsonObject config) {
        if (config == null) {
            resetState();
            return;
        }
        parseConfig(config);
    }

    /**
     * Any parse problem, such as a missing useSecurity key or a security value that is not a
     * string array, lands in the catch and disables the channel through resetState.
     */
    private void parseConfig(JsonObject configJSON) {
        try {
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> securityList = SdkGson.getGson().fromJson(configJSON.get(PROP_SECURITY_LIST), listType);
            setSecurityList(securityList);
            boolean use = configJSON.getAsJsonPrimitive(PROP_USE_SECURITY).getAsBoolean();
            enabled.set(use);
        } catch (Exception ignored) {
            resetState();
        }
    }

    private void resetState() {
        // The list is cleared as well, so no method qualifies again until setSecurityList supplies
        // new entries.
        this.securityList.clear();
        enabled.set(false);
        // Marks the channel as disabled for this SDK version
        SharedPreferencesUtil.writeString(application, "epaysdk_security_channel", SDK_VERSION + ":" + System.currentTimeMillis());
    }

    private boolean shouldSecure(@NonNull EpayNetRequest request) {
        if (Build.VERSION.SDK_INT < 18) {
            return false;
        }
        if (!enabled.get()) {
            return false;
        }
        // A single channel failure turns the channel off
        if (this.failCount.intValue() >= 1) {
            resetState();
            return false;
        }
        String method = request.url;

        if (securityList.isEmpty()) {
            return false;
        }
        if (excludedUrls.contains(method)) {
            return false;
        }
        // Adding any method to excludedUrls grows the set past its single seed entry. The next
        // request for a different method then disables the whole channel and writes the marker.
        if (excludedUrls.size() > 1) {
            resetState();
            return false;
        }
        // A "*" entry secures every method not excluded; otherwise the method must match an entry
        // exactly.
        if (securityList.contains("*")) {
            return true;
        }
        return securityList.contains(method);
    }

    private Response proceedSecured(Request request, EpayNetRequest reqObj, Chain chain) throws IOException {
        String method = reqObj.url;
        String sessionId = null;
        if (reqObj.reqParams != null) {
            sessionId = reqObj.reqParams.optString("sessionId");
        }

        try {
            long t = SecurityChannel.getT();
            String n = SecurityChannel.getN();
            Pair<Request, String> pair = SecurityRequestInfo.securityRequest(request, sessionId, n, t);
            // The null result means there was no body or no parameters to convert. The method is
            // excluded so later calls skip the attempt, and this call goes out unchanged.
            if (pair == null || pair.first == null) {
                this.excludedUrls.add(method);
                return chain.proceed(request);
            }
            Response okResponse = chain.proceed(pair.first);
            ResponseBody originBody = okResponse.body();
            if (originBody == null) {
                this.excludedUrls.add(method);
                return okResponse;
            }
            // string() consumes the body, so every path below rebuilds the response with
            // replaceBody instead of returning okResponse.
            String bodyString = originBody.string();
            String header = okResponse.header(SECURITY_HEADER_KEY);
            // Only a reply carrying the same version header as the request is treated as secured.
            // It must parse and verify against the session id and this request's n, and is then
            // decrypted back to plain JSON text.
            if (SECURITY_HEADER_VAL.equals(header)) {
                SecurityResponseInfo responseInfo = SdkGson.toObject(bodyString, SecurityResponseInfo.class);
                if (responseInfo == null) {
                    this.excludedUrls.add(method);
                    throw new SecurityChannelException("FC0011", "sce empty response");
                }
                if (!responseInfo.isOk(sessionId, n)) {
                    this.excludedUrls.add(method);
                    throw new SecurityChannelException("FC0011", String.format("sce verify failed(%s)", responseInfo.getCode()));
                }
                return replaceBody(okResponse, originBody, responseInfo.toOriginString(sessionId, n));
            }
            // A plain reply with c and t keys has the secured reply's shape but lacks the header,
            // so the method is excluded from future securing. The body is still returned
            // unchanged.
            if (isErrorBody(bodyString)) {
                this.excludedUrls.add(method);
            }
            return replaceBody(okResponse, originBody, bodyString);
        } catch (SecurityException e) {
            this.excludedUrls.add(method);
            failCount.incrementAndGet();
            throw new SecurityChannelException("FC0011", e.getMessage());
        }
    }

    /**
     * The new body keeps the original content type, so callers see the same media type with the
     * replaced text.
     */
    private Response replaceBody(@NonNull Response okResponse, @NonNull ResponseBody originBody, String newBodyString) {
        return okResponse.newBuilder()
                .body(ResponseBody.create(originBody.contentType(), newBodyString))
                .build();
    }

    private boolean isErrorBody(String bodyString) {
        JsonObject bodyJSON = SdkGson.parse(bodyString);
        // Text that is not parseable JSON counts as not an error body.
        if (bodyJSON == null) {
            return false;
        }
        return bodyJSON.has("c") && bodyJSON.has("t");
    }


    /**
     * Null or empty input gives null. NO_WRAP keeps line breaks out of the form field and the
     * signature input.
     */
    static String base64Encode(byte[] input) {
        if (input == null || input.length == 0) {
            return null;
        }
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    static byte[] base64Decode(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        return Base64.decode(input, Base64.NO_WRAP);
    }

}
