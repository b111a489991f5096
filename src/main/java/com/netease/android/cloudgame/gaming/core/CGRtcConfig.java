/*
 * Holds one shared configuration object that the RTC layer reads through the RtcLogger overrides,
 * mainly to decide whether video is rendered through EGL and whether H265 is disabled on this
 * device. fetchBlacklist downloads a JSON blacklist and stores its raw text in shared preferences.
 * On the main thread it then installs the parsed blacklist as rtcConfigData and reruns
 * updateDeviceConfig, which matches the device's CPU and GPU model strings against the
 * comma-separated lists to set the four flags. configRtc and configRtcPc push fixed render,
 * playout and bitrate settings into AppLogger.settings() and register this object as the config
 * source. On API 23 and above the device checks and the fetch are skipped, and shouldUseEgl
 * returns true.
 */
package com.netease.android.cloudgame.gaming.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.config.CustomizeSettings;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.rtc.utils.CGRenderType;
import com.netease.android.cloudgame.utils.DevicesUtils;

import app.config.P1080Util;
import app.context.AppContextHolder;
import app.gaming.netstats.NoOpHttpCallback;
import gaming.mobile.util.DimensionUtils;
import app.log.Logger;
import app.network.ApiPaths;
import app.plugin.account.AccountPref;
import app.rtc.client.AppLogger;
import app.rtc.client.RtcLogger;
import app.util.StringUtils2;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用游戏配置（rtc）
 */
public final class CGRtcConfig extends RtcLogger {
    /**
     * Shared instance. attachLayoutListener works through it, and the blacklist callback updates
     * the object that ran fetchBlacklist.
     */
    public static final CGRtcConfig instance = new CGRtcConfig();

    /**
     * Parsed blacklist. It stays null until a fetch succeeds, and while it is null
     * updateDeviceConfig leaves the four flags at their current values.
     */
    public CGRtcConfigData rtcConfigData = null;
    /**
     * Model strings are looked up on the first updateDeviceConfig run below API 23 and reused
     * after that.
     */
    public String cpuModel = null;
    public String gpuModel = null;
    public boolean enableEgl2Cpu = false; //命中CPU列表时开启EGL
    public boolean disableH265Cpu = false; //是否禁用H265。CPU端
    /**
     * Both EGL flags start true and only become false when the GPU model is listed in the matching
     * blacklist.
     */
    public boolean useEglH264 = true; //是否启用EGL渲染（仅H264）。GPU渲染。
    public boolean useEglH265 = true; //是否启用EGL渲染（仅H265）。GPU渲染。

    /**
     * Gson target for the blacklist JSON. Each field holds one comma-separated list, which the
     * getters return as arrays.
     */
    public static final class CGRtcConfigData extends SimpleHttp.Response {
        @SerializedName("disableH265Cpu")
        public String disableH265Cpu = null;

        @SerializedName("enableEgl2Cpu")
        public String enableEgl2Cpu = null;

        @SerializedName("disableChannel")
        public String disableChannel = null;

        @SerializedName("disableUid")
        public String disableUid = null;

        @SerializedName("disableH264EglGpu")
        public String disableH264EglGpu = null;

        @SerializedName("disableH265EglGpu")
        public String disableH265EglGpu = null;

        /**
         * Splits on commas without trimming, so "a,b" gives ["a","b"] but "a, b" gives ["a"," b"],
         * and " b" never equals "b". Null or empty input gives an empty array, so callers can loop
         * without checks.
         */
        public final String[] splitValues(@Nullable String target) {
            if (target == null || TextUtils.isEmpty(target)) {
                return new String[0];
            }
            return target.split(",");
        }

        @NonNull
        public String[] getDisableH265Cpu() {
            return splitValues(disableH265Cpu);
        }

        @NonNull
        public String[] getEnableEgl2Cpu() {
            return splitValues(enableEgl2Cpu);
        }

        @NonNull
        public String[] getDisableChannel() {
            return splitValues(disableChannel);
        }

        @NonNull
        public String[] getDisableUid() {
            return splitValues(disableUid);
        }

        @NonNull
        public String[] getDisableH264EglGpu() {
            return splitValues(disableH264EglGpu);
        }

        @NonNull
        public String[] getDisableH265EglGpu() {
            return splitValues(disableH265EglGpu);
        }
    }

    /**
     * Forces a device-config pass, which below API 23 also starts a blacklist fetch. Each call
     * adds another listener, so calling it twice on one view registers two.
     */
    public final void attachLayoutListener(View surfaceView) {
        instance.updateDeviceConfig(true);
        surfaceView.addOnLayoutChangeListener(new LayoutChangeListener());
    }

    /**
     * Same steps as configRtc; only the log prefix differs.
     */
    public void configRtcPc(){
        // logger
        AppLogger.settings().configSource = this;

        AppLogger.settings().enabled = false;
        AppLogger.settings().useCustomRender = false;

        RtcLogger rtcLogger = AppLogger.settings();
        StringUtils2.appendAndLog(new StringBuilder("getIsIgnoreHasPendingTexture "), P1080Util.ignoreHasPendingTexture, "P1080Util");
        rtcLogger.ignoreHasPendingTexture = P1080Util.ignoreHasPendingTexture;
        // Only the exact string "1" turns this on; a missing key yields "" and leaves it false.
        AppLogger.settings().disableDecoderLowLatency = "1".equals(CustomizeSettings.INSTANCE.getString("hardware", "disable_decoder_low_latency", ""));
        // Because the argument is a constant, renderType always resolves to DEFAULT_RENDER here.
        AppLogger.settings().renderType = parseRenderType("DEFAULT_RENDER");

        AppLogger.sdpSettings().zeroPlayoutDelay = true;
        AppLogger.sdpSettings().fieldTrials = "WebRTC-ZeroPlayoutDelay/min_pacing:10ms,max_decode_queue_size:1/";
        configBitrate();

        Logger.info("configRtcApiPc:" + AppLogger.settings().enabled + true + AppLogger.settings().renderType);
    }

    /**
     * Registers this object as configSource and overwrites the shared settings with fixed values.
     * Repeated calls give the same result, except for the bitrates, which follow the current
     * remote setting.
     */
    public final void configRtc() {
        // logger
        AppLogger.settings().configSource = this;

        // rtc
        AppLogger.settings().enabled = false;
        AppLogger.settings().useCustomRender = false;

        RtcLogger rtcLogger = AppLogger.settings();
        StringUtils2.appendAndLog(new StringBuilder("getIsIgnoreHasPendingTexture "), P1080Util.ignoreHasPendingTexture, "P1080Util");
        rtcLogger.ignoreHasPendingTexture = P1080Util.ignoreHasPendingTexture;
        AppLogger.settings().disableDecoderLowLatency = "1".equals(CustomizeSettings.INSTANCE.getString("hardware", "disable_decoder_low_latency", ""));
        AppLogger.settings().renderType = parseRenderType("DEFAULT_RENDER");

        AppLogger.sdpSettings().zeroPlayoutDelay = true;
        AppLogger.sdpSettings().fieldTrials = "WebRTC-ZeroPlayoutDelay/min_pacing:10ms,max_decode_queue_size:1/";
        // Bitrates are applied last; if the remote setting is absent or malformed, the bitrate
        // fields keep their earlier values.
        configBitrate();

        Logger.info("configRtcApi:" + AppLogger.settings().enabled + true + AppLogger.settings().renderType);
    }

    /**
     * Exact, case-sensitive match. Any other string, including null, falls back to DEFAULT_RENDER.
     */
    public final CGRenderType parseRenderType(String renderTypeStr) {
        if ("DIRECT_RENDER".equals(renderTypeStr)) {
            return CGRenderType.DIRECT_RENDER;
        } else if ("SUPPER_RESOLUTION_RENDER".equals(renderTypeStr)){
            return CGRenderType.SUPPER_RESOLUTION_RENDER;
        }
        return CGRenderType.DEFAULT_RENDER;
    }

    /**
     * Compares each entry with exact, case-sensitive equals. A null model never matches because
     * item.equals(null) is false, and an empty list returns false.
     */
    public final boolean containsItem(String[] blacklist, String model) {
        for (String item : blacklist) {
            if (item.equals(model)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isSdkAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Below API 23 this reads the GPU and CPU models once, then recomputes the flags if a
     * blacklist is loaded. force also starts a fetch; the fetch callback passes false so it does
     * not start another one.
     */
    public final void updateDeviceConfig(boolean force) {
        if (isSdkAtLeastM()) {
            return;
        }

        if (gpuModel == null) {
            gpuModel = DevicesUtils.getGpuModel(AppContextHolder.getContext());
        }

        if (cpuModel == null) {
            cpuModel = DevicesUtils.getCpuModel(AppContextHolder.getContext());
        }
        Logger.info("CGRtcConfig", gpuModel, cpuModel);

        if (rtcConfigData != null) {
            String uid = AccountPref.getInstance().getUserId();
            // Only the last character of the user id is matched against disableUid; for example,
            // id "10057" is compared as "7". An empty id is left as it is.
            if (!TextUtils.isEmpty(uid)) {
                uid = uid.substring(uid.length() - 1);
            }
            // If the fixed channel name is in disableChannel, or the uid character is listed,
            // every flag goes back to its default and the device lists are ignored.
            if (containsItem(rtcConfigData.getDisableChannel(), "qrsj_mini_cn") || containsItem(rtcConfigData.getDisableUid(), uid)) {
                disableH265Cpu = false;
                enableEgl2Cpu = false;
                useEglH264 = true;
                useEglH265 = true;
            } else {
                // CPU lists switch features on when they match, while GPU lists switch EGL off;
                // for example, a GPU listed in disableH265EglGpu gives useEglH265 false.
                disableH265Cpu = containsItem(rtcConfigData.getDisableH265Cpu(), cpuModel);
                enableEgl2Cpu = containsItem(rtcConfigData.getEnableEgl2Cpu(), cpuModel);
                useEglH264 = !containsItem(rtcConfigData.getDisableH264EglGpu(), gpuModel);
                useEglH265 = !containsItem(rtcConfigData.getDisableH265EglGpu(), gpuModel);
            }
            // Only disableH265Cpu is forwarded; the EGL flags are read later through shouldUseEgl
            // and isEnableEgl2Cpu.
            DevicesUtils.setDisableH265(disableH265Cpu);
            Logger.info("CGRtcConfig",
                    "cpu:" + cpuModel + ",gpu:" + gpuModel
                            + ",disableH265:" + disableH265Cpu
                            + ",enableEgl2Cpu:" + enableEgl2Cpu
                            + ",useEglH264:" + useEglH264
                            + ",useEglH265:" + useEglH265
                            + ",uid:" + uid, "qrsj_mini_cn");

        }
        if (force) {
            fetchBlacklist();
        }
    }

    /**
     * Does nothing on API 23 and above. Failures go to a no-op listener, so a failed fetch leaves
     * rtcConfigData as it was.
     */
    public final void fetchBlacklist() {
        if (isSdkAtLeastM()) {
            return;
        }
        SimpleHttp.Request<SimpleHttp.Response> req = new SimpleHttp.Request<SimpleHttp.Response>(
                ApiPaths.url("/api/v2/customize-settings/gaming_rtc_android/blacklist")) {
            {
                failListener = NoOpHttpCallback.INSTANCE;
                // Inside the initializer, this is the anonymous request, so the method reference
                // points at its own handleResponse; the outer config is reached through
                // CGRtcConfig.this.
                responseHandler = this::handleResponse;
            }

            public void handleResponse(String response) {
                String content = null;
                try {
                    // The blacklist JSON is read as a string from the "val" field. optString
                    // yields "" when the key is missing, and the empty check below then returns.
                    content = new JSONObject(response).optString("val");
                } catch (JSONException e) {
                    Logger.error(e);
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                final CGRtcConfigData data;
                try {
                    data = (new Gson()).fromJson(content, CGRtcConfigData.class);
                } catch (JsonParseException e) {
                    Logger.error("CGRtcConfig", e);
                    return;
                }
                // The raw text is stored only after it parses, under key "val" in the
                // "VideoSinkAdapter" preferences file.
                AppContextHolder.getContext().getSharedPreferences("VideoSinkAdapter", Context.MODE_PRIVATE)
                        .edit().putString("val", content).apply();
                // Posting keeps the field write and the recompute together on the main handler's
                // thread. Passing false stops a second fetch.
                SimpleHttp.INSTANCE.mainHandler.post(() -> {
                    CGRtcConfig.this.rtcConfigData = data;
                    CGRtcConfig.this.updateDeviceConfig(false);
                });
            }
        };
        SimpleHttp.INSTANCE.send(req);
    }

    /**
     * Expects "min,current,max" in that order; for example, "500000,2000000,4000000" sets 500000,
     * 2000000 and 4000000. All three are parsed before any is assigned. Fewer than three entries
     * or a non-number is logged and leaves all three settings unchanged, and extra entries are
     * ignored.
     */
    public static void configBitrate() {
        String bitrateConfig = CustomizeSettings.INSTANCE.getStringOrDefault("gaming_rtc_android", "bitrate_array", "");
        Logger.debug("CGRtcConfig", "bitrateConfig: " + bitrateConfig);
        if (TextUtils.isEmpty(bitrateConfig)) {
            return;
        }
        try {
            String[] bitrates = bitrateConfig.split(",");
            int minBitrate = Integer.parseInt(bitrates[0]);
            int currentBitrate = Integer.parseInt(bitrates[1]);
            int maxBitrate = Integer.parseInt(bitrates[2]);
            Logger.debug("CGRtcConfig", "configBitrate min:" + minBitrate + "bps, current:" + currentBitrate + "bps, max:" + maxBitrate);
            AppLogger.settings().minBitrate = minBitrate;
            AppLogger.settings().currentBitrate = currentBitrate;
            AppLogger.settings().maxBitrate = maxBitrate;
        } catch (Exception e) {
            Logger.error("CGRtcConfig", e);
        }
    }

    @Override
    public final boolean isEnableEgl2Cpu() {
        return enableEgl2Cpu;
    }

    @Override
    public final boolean shouldUseEgl(boolean useGlView) {
        if (isSdkAtLeastM()) {
            return true;
        }

        if (enableEgl2Cpu) {
            return true;
        }
        return useGlView ? useEglH265 : useEglH264;
    }

    @Override
    public void log(String tag, Object... args) {
        Logger.debug(tag, Arrays.toString(args));
    }

    /**
     * Copies each new layout of the surface into DimensionUtils' static fields; for example, left
     * 0 and right 1920 give width 1920. Old bounds are ignored, and every attached view writes the
     * same statics, so the most recent layout wins.
     */
    public static final class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            DimensionUtils.left = left;
            DimensionUtils.top = top;
            DimensionUtils.width = right - left;
            DimensionUtils.height = bottom - top;
        }
    }
}
