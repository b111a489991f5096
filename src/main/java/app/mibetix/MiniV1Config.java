/*
 * Typed reads and writes of settings kept as strings in the private "cg_mini_v1_config"
 * SharedPreferences. saveString and the getters build each key as a prefix and a name joined by an
 * underscore, so getBoolean("mini", "free_model", …) reads "mini_free_model". Values are stored as
 * text, booleans included, and the getters parse them on read. They fall back to the given default
 * when an entry is missing, empty or unparsable. The named getters each use the "mini" prefix.
 */
package app.mibetix;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.android.cloudgame.application.CGApp;

import app.util.StringUtils2;
import kotlin.text.StringsKt;

/**
 * <code>MiniV1Config</code> mini 项目配置项的集合，保存在 SharedPreferences 中
 */
public final class MiniV1Config {
    public static final MiniV1Config INSTANCE = new MiniV1Config();

    public final SharedPreferences getPreferences() {
        // Looked up from the application context on every call rather than cached.
        return CGApp.getContext().getSharedPreferences("cg_mini_v1_config", Context.MODE_PRIVATE);
    }

    public final void saveString(String str, String str2, String str3) {
        getPreferences().edit().putString(str + "_" + str2, str3).apply();
    }

    public final void saveBoolean(String str, String str2, boolean z) {
        // Stores the boolean as the text "true" or "false", which getBoolean parses back.
        getPreferences().edit().putString(StringUtils2.concatTriple(str, "_", str2), String.valueOf(z)).apply();
    }

    public final String getRawString(String str, String str2) {
        return getPreferences().getString(str + "_" + str2, null);
    }

    public final String getString(String str, String key, String defValue) {
        String string = getPreferences().getString(str + "_" + key, defValue);
        return string != null ? string : defValue;
    }

    public final String getNonEmptyString(String str, String str2, String str3) {
        String string = getPreferences().getString(str + "_" + str2, str3);
        // Unlike getString, this treats an empty value as missing, so a stored "" still yields the
        // default.
        if ((string == null || string.length() == 0 ? 1 : 0) == 0) {
            return string;
        }
        return str3;
    }

    public final String getWifiConnectSuccessText() {
        return getString("mini", "wifi_connect_success_text", "");
    }

    public final String getReconnectSuccessText() {
        return getString("mini", "reconnect_success_text", "");
    }

    public final int getInt(String str, String str2, int i) {
        Integer integerOrNull = getIntegerOrNull(str, str2);
        return integerOrNull != null ? integerOrNull.intValue() : i;
    }

    /**
     * Returns null for missing, empty or non-numeric text such as "12a", so getInt can fall back
     * to its default.
     */
    public final Integer getIntegerOrNull(String str, String str2) {
        Integer num;
        String raw = getRawString(str, str2);
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            num = Integer.parseInt(raw);
        } catch (NumberFormatException unused) {
            num = null;
        }
        return num;
    }

    public final boolean getBoolean(String str, String key, boolean defValue) {
        String raw = getRawString(str, key);
        if (!TextUtils.isEmpty(raw)) {
            try {
                // Any text other than true, ignoring case, reads as false, so a stored "1" gives
                // false even when defValue is true.
                return Boolean.parseBoolean(raw);
            } catch (NumberFormatException unused) {
                return defValue;
            }
        }
        return defValue;
    }

    public final boolean isAliasEnabled() {
        return getBoolean("mini", "enable_alias", false);
    }

    public static final String getApkPackage() {
        MiniV1Config config = INSTANCE;
        if (config.getBoolean("mini", "match_app_channel", false)) {
            config.getBoolean("mini", "match_app_key", false);
        }
        return INSTANCE.getString("mini", "apk_package", "");
    }

    public final String getGameOfficeUrl() {
        if (getBoolean("mini", "match_app_channel", false)) {
            getBoolean("mini", "match_app_key", false);
        }
        return getString("mini", "apk_game_office_url", "");
    }

    public final long getLimitAvailableMemory() {
        // Missing, empty or non-numeric values give 0.
        String raw = getRawString("mini", "limit_available_memory");
        Long l = null;
        if (!TextUtils.isEmpty(raw)) {
            try {
                l = Long.parseLong(raw);
            } catch (NumberFormatException unused) {
            }
        }
        if (l != null) {
            return l.longValue();
        }
        return 0;
    }

    public final String getRegisterLimitLink() {
        return getRawString("mini", "register_limit_link");
    }

    public final boolean isCellularIncreaseEnabled() {
        // Only a stored 1 turns this on.
        return getInt("mini", "cellular_increase_switch", 0) == 1;
    }

    public final boolean isFullSpeedDownload() {
        // On once the app's versionCode reaches the configured value; when it is unset the
        // threshold is Integer.MAX_VALUE, so it stays off unless versionCode equals that.
        return CGApp.getAppInfo().versionCode >= getInt("mini", "full_speed_download_android", Integer.MAX_VALUE);
    }

    public final boolean isRestartGameBall() {
        boolean z;
        String str = (String) getString("mini", "new_restart_game_switch", "");
        if (!(str.length() == 0)) {
            // A case-sensitive match anywhere in the value, so "ball,dialog" turns it on and
            // "Ball" does not.
            z = StringsKt.contains(str, "ball", false);
        } else {
            z = false;
        }
        return z;
    }

    public final String getQualityRequired() {
        // Falls back to "low" when the value is unset or empty.
        return getNonEmptyString("mini", "quality_required", "low");
    }

    public final boolean isMinPacketLossLimitEnabled() {
        return getBoolean("mini", "min_packet_loss_limit_switch", false);
    }

    public final boolean isMinLatencyLimitEnabled() {
        return getBoolean("mini", "min_latency_limit_switch", false);
    }

    public final boolean isAutoImageQuality() {
        Integer integerOrNull = getIntegerOrNull("mini", "auto_image_quality");
        // An unset or non-numeric value reads as off.
        return integerOrNull != null && integerOrNull.intValue() == 1;
    }

    public final boolean isFreeGuidedPayToastEnabled() {
        return getBoolean("mini", "free_guided_pay_toast_switch", false);
    }

    public final boolean isMemberGuidedPayToastEnabled() {
        return getBoolean("mini", "member_guided_pay_toast_switch", false);
    }

    public final boolean isViptimeGuidedPayToastEnabled() {
        return getBoolean("mini", "viptime_guided_pay_toast_switch", false);
    }

    public final String getGameIcon() {
        return getRawString("mini", "game_icon");
    }

    public final boolean isVipSubscriptionEnabled() {
        // Unlike the toast switches, this defaults to on when unset.
        return getBoolean("mini", "vip_subscription_switch", true);
    }

    public final boolean isMPayTimeEnabled() {
        return getBoolean("mini", "m_pay_time_switch", true);
    }

    public final boolean isFreeModel() {
        return getBoolean("mini", "free_model", false);
    }

    public final boolean isHfrAdEnabled() {
        return getBoolean("mini", "HFR_ad", true);
    }

    /**
     * Receives one boolean result, as LoginDisableChecker delivers it.
     */
    public interface BoolCallback {
        void onResult(boolean z);
    }
}
