/*
 * Decides at startup whether requests get a security interceptor, and builds its first config.
 * buildConfig gathers the URL list that ConfigQuery returns under FUN_NAME, unless a stored
 * disable marker for this SDK version exists. securityChannelInterceptor then turns that JSON into
 * a SecurityInterceptor primed through updateByConfig, or returns null when the channel stays off.
 */
package com.netease.epay.sdk.base.network.security;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.ConfigResponseFromApp;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

import okhttp3.Interceptor;

public class SecurityChannelUtil {

    public static final String FUN_NAME = "SecurityChannel";

    /**
     * Returns null rather than an interceptor whenever there is nothing to secure, so callers must
     * check for null before adding it to a client.
     */
    public static Interceptor securityChannelInterceptor(Application application) {
        JsonObject configJSON = buildConfig(application);
        if (configJSON == null) {
            // config null
            return null;
        }
        boolean useSecurity = isSecurityEnabled(configJSON);
        if (!useSecurity) {
            return null;
        }
        SecurityInterceptor interceptor = new SecurityInterceptor(application);
        interceptor.updateByConfig(configJSON);
        return interceptor;
    }

    private static boolean isSecurityEnabled(@Nullable JsonObject configJSON) {
        if (configJSON == null) {
            return false;
        }
        return configJSON.getAsJsonPrimitive(SecurityInterceptor.PROP_USE_SECURITY).getAsBoolean();
    }

    @Nullable
    private static JsonObject buildConfig(Application application) {
        // A config is built only when LogicUtil.canOnlyAppExecuteCode allows it; otherwise the
        // channel stays off.
        if (!LogicUtil.canOnlyAppExecuteCode(application)) {
            return null;
        }
        // A stored marker for the current SDK version disables the channel
        String removeHook = SharedPreferencesUtil.readString(application, "epaysdk_security_channel", "");
        if (!TextUtils.isEmpty(removeHook)) {
            // A marker such as "7.8.2:<millis>", written by SecurityInterceptor.resetState under
            // this version, keeps the channel off. A marker left by another version is cleared, so
            // the channel is tried again after an SDK update.
            if (removeHook.startsWith(SecurityInterceptor.SDK_VERSION)) {
                return null;
            }
            SharedPreferencesUtil.writeString(application, "epaysdk_security_channel", "");
        }

        ConfigResponseFromApp fromApp = ConfigQuery.queryConfigFromApp(application, FUN_NAME);
        // An absent or empty URL list means no request would qualify, so no config is built.
        if (fromApp == null || fromApp.securityUrls == null || fromApp.securityUrls.isEmpty()) {
            return null;
        }

        JsonObject config = new JsonObject();

        JsonArray array = new JsonArray();
        for (String securityUrl : fromApp.securityUrls) {
            array.add(securityUrl);
        }
        config.add(SecurityInterceptor.PROP_SECURITY_LIST, array);
        // useSecurity is always true here, so isSecurityEnabled only turns the channel off when
        // the config is missing.
        config.addProperty(SecurityInterceptor.PROP_USE_SECURITY, true);
        return config;
    }

}
