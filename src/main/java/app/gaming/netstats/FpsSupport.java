package app.gaming.netstats;

import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.Input.MouseType;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.context.AppContextHolder;
import app.event.EventBusHolder;
import app.lib.core.common.gaming.launch.QualityHelper;
import app.log.Logger;
import app.mibetix.MiniV1Config;
import app.network.ApiPaths;

/**
 * Quality and fps choices of a game session plus the user's common game settings (mouse
 * sensitivity, key transparency, key/mouse modes, network overlay). The settings come from the
 * server once per session and are written back key by key; the last known values are also kept
 * locally so a failed fetch still yields them.
 */
public final class FpsSupport {
    private static final String TAG = "FpsSupport";
    private static final String PREFS = "gaming_quality_settings";
    private static final String KEY_QUALITY = "quality";
    private static final String KEY_SETTINGS = "common_settings";
    private static final String SETTINGS_PATH = "/api/v2/users/@me/common-settings";

    private static boolean qualityLoading;
    private static Boolean highFpsForced;

    /** Both names hold the same object; it is replaced when the server copy arrives. */
    @NonNull
    public CommonSettingResponse settings;
    @NonNull
    public CommonSettingResponse commonSettings;
    private boolean loaded;

    public FpsSupport() {
        settings = commonSettings = loadLocal();
    }

    /** Posted on the main bus whenever fresh common settings arrive. */
    public static final class CommonSettingEvent {
        @NonNull
        public final CommonSettingResponse setting;

        public CommonSettingEvent(@NonNull CommonSettingResponse setting) {
            this.setting = setting;
        }
    }

    public interface CommonSettingCallback {
        void onResult(@NonNull CommonSettingResponse response);
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- quality ----

    /** The ticket's quality adjusted to what this user and stream height allow. */
    public static String normalizeQuality(@Nullable String quality, int height) {
        return QualityHelper.adjustQuality(quality, height);
    }

    /** The quality the user picked last, or null. */
    @Nullable
    public static String savedQuality() {
        return prefs().getString(KEY_QUALITY, null);
    }

    public static void saveQuality(@Nullable String quality) {
        prefs().edit().putString(KEY_QUALITY, quality).apply();
    }

    /** A quality switch finished: it is kept as the user's choice and loading ends. */
    public static void onQualityChanged(@Nullable String quality) {
        qualityLoading = false;
        saveQuality(quality);
    }

    public static void setQualityLoading(boolean loading) {
        qualityLoading = loading;
    }

    public static boolean isQualityLoading() {
        return qualityLoading;
    }

    // ---- fps ----

    /** Whether the config forces 60 fps; read once, again after refresh(). */
    public static boolean isHighFpsForced() {
        Boolean forced = highFpsForced;
        if (forced == null) {
            forced = MiniV1Config.INSTANCE.getBoolean("mini", "force_high_fps", false);
            highFpsForced = forced;
        }
        return forced;
    }

    public static void refresh() {
        highFpsForced = null;
    }

    public static void reportFpsSwitch() {
        AppContextHolder.reporterImpl.reportEvent("fps_switch_click");
    }

    // ---- common settings ----

    /** Gives the session's common settings, fetching them first if not yet loaded. */
    public void fetchCommonSetting(@Nullable Object context, @NonNull CommonSettingCallback callback) {
        if (loaded) {
            callback.onResult(settings);
            return;
        }
        SimpleHttp.INSTANCE.get(ApiPaths.format(SETTINGS_PATH), CommonSettingResponse.class, response -> {
            loaded = true;
            settings = commonSettings = response;
            saveLocal();
            EventBusHolder.bus.post(new CommonSettingEvent(response));
            callback.onResult(response);
        }, (code, msg) -> {
            Logger.warn(TAG, "common setting fetch failed " + code + " " + msg);
            callback.onResult(settings);
        });
    }

    /** Stores one setting locally and on the server; context is the session (GamingContext), unused. */
    public void saveSetting(@Nullable Object context, @NonNull String key, Object value) {
        saveLocal();
        SimpleHttp.Request<SimpleHttp.Response> request = new SimpleHttp.TypedRequest<SimpleHttp.Response>(ApiPaths.format(SETTINGS_PATH)) {
        };
        request.params.put(key, value);
        request.failListener = (code, msg) -> Logger.warn(TAG, "save " + key + " failed " + code + " " + msg);
        SimpleHttp.request(request);
    }

    /** The saved keyboard mode: 1 key and mouse, 2 gamepad, else mouse only. */
    @NonNull
    public KeyBoardType getKeyBoardType() {
        switch (settings.pcKeyMode) {
            case 1:
                return KeyBoardType.KEY_MOUSE;
            case 2:
                return KeyBoardType.JOY_PAD;
            default:
                return KeyBoardType.ONLY_MOUSE;
        }
    }

    /** The saved mouse mode: 1 touch as mouse, 2 moving mouse, else none. */
    @NonNull
    public MouseType getMouseType() {
        switch (settings.pcMouseMode) {
            case 1:
                return MouseType.TOUCH_MOUSE;
            case 2:
                return MouseType.MOVE_MOUSE;
            default:
                return MouseType.NONE;
        }
    }

    /** The network overlay switch changed; a user's choice is saved. */
    public void onNetStateChanged(@Nullable Object context, boolean show, boolean fromUser) {
        settings.showNetwork = show;
        if (fromUser) {
            saveSetting(context, "show_network", show);
        }
    }

    private void saveLocal() {
        prefs().edit().putString(KEY_SETTINGS, new com.google.gson.Gson().toJson(settings)).apply();
    }

    private static CommonSettingResponse loadLocal() {
        String json = prefs().getString(KEY_SETTINGS, null);
        if (json != null) {
            try {
                CommonSettingResponse saved = new com.google.gson.Gson().fromJson(json, CommonSettingResponse.class);
                if (saved != null) {
                    return saved;
                }
            } catch (RuntimeException e) {
                Logger.warn(TAG, "bad local settings " + e);
            }
        }
        CommonSettingResponse defaults = new CommonSettingResponse();
        defaults.mouseSensitivity = 1.0;
        defaults.keyTransparency = 80;
        return defaults;
    }
}
