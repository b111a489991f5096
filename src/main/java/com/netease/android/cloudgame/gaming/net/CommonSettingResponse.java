/*
 * Gson model of the common gameplay settings: network display, PC mouse sensitivity, key
 * transparency, vibration, mouse and key modes with their prompts, halt-backend permission,
 * data-channel options and native IME switches. The nested Game and DataChannelParams blocks carry
 * field defaults that survive when JSON omits a key. Helper methods convert stored values to and
 * from 0–100 slider progress. Key transparency is read as a percent and exposed as a 0–1 alpha,
 * and mouse sensitivity maps linearly between [0.1, 2.0] and [0, 100]. equals compares only some
 * of the fields.
 */
package com.netease.android.cloudgame.gaming.net;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

public class CommonSettingResponse extends SimpleHttp.Response {

    @SerializedName("show_network")
    public boolean showNetwork;

    /**
     * Stored as a double from JSON; getMouseSensitivity narrows it to float, and the slider
     * helpers both read and write this field.
     */
    @SerializedName("pc_mouse_sensitivity")
    public double mouseSensitivity;

    /**
     * Treated as a 0–100 value by getAlpha, which divides it by 100.
     */
    @SerializedName("pc_key_transparency")
    public int keyTransparency;

    @SerializedName("vibration_switch")
    public boolean hapticFeedback;

    @SerializedName("mouse_mode_prompt")
    public String mouseModePrompt;

    @SerializedName("mouse_mode")
    public int pcMouseMode;

    @SerializedName("key_mode_prompt")
    public String keyModePrompt;

    @SerializedName("key_mode")
    public int pcKeyMode;

    @SerializedName("game")
    public Game game;

    @SerializedName("mobile_halt_tutorial")
    public String allowHaltBackendPrompt;

    @SerializedName("allow_halt_backend")
    public boolean allowHaltBackend;

    /**
     * default false
     */
    @SerializedName("enable_data_channel_v2")
    public boolean enableDataChannel;

    /**
     * data channel params
     */
    @SerializedName("data_channel_params")
    public DataChannelParams dataChannelParams;

    // native ime for cloud game
    @SerializedName("enable_native_ime")
    public boolean enableNativeIme;
    @SerializedName("native_ime_first")
    public boolean nativeImeFirst; // use native ime as the first select, default false

    public boolean isHapticFeedback() {
        return hapticFeedback;
    }

    public boolean isAllowHaltBackend() {
        return allowHaltBackend;
    }

    public static final class Game {

        /**
         * Both nested classes have implicit no-arg constructors, so these initializers stay in
         * effect for any key missing from the JSON.
         */
        @SerializedName("coins_consume_per_minute")
        public double coinsConsumePerMinute = 1;

        @SerializedName("target_fps")
        public int targetFps = 30;

        @SerializedName("can_hang_up")
        public boolean canHangUp = false;

    }

    public static final class DataChannelParams {
        @SerializedName("ordered")
        public boolean ordered = true;
        @SerializedName("maxRetransmitTimeMs")
        public int maxRetransmitTimeMs = -1;
        @SerializedName("maxRetransmits")
        public int maxRetransmits = -1;
        @SerializedName("protocol")
        public String protocol = "";
        @SerializedName("negotiated")
        public boolean negotiated;
        @SerializedName("id")
        public int id = -1;

        @SerializedName("keepalive_interval_ms")
        public long keepAliveIntervalMs = 1000;
        @SerializedName("keepalive_interval_ms_after_no_resp")
        public long keepAliveIntervalMsAfterNoResp = 500;
        @SerializedName("switch_ws_after_x_failure")
        public int switchWsAfterXFailure = 6;
    }

    /**
     * The cast truncates toward zero; for example, 0.555 gives 55.5, which becomes 55.
     */
    public static int alpha2Progress(float alpha) {
        return (int) (alpha * 100);
    }

    /**
     * The inverse of alpha2Progress; for example, 75 gives 0.75.
     */
    public static float progress2Alpha(int progress) {
        return progress / 100.0f;
    }

    /**
     * stick sensitivity, [0.1-2.0]
     */
    public float getMouseSensitivity() {
        return (float) mouseSensitivity;
    }

    /**
     * cell alpha, [0-1]
     */
    public float getAlpha() {
        // For example, keyTransparency 40 gives an alpha of 0.4.
        return progress2Alpha(keyTransparency);
    }

    public String getMousePrompt() {
        return mouseModePrompt;
    }

    public String getKeyPrompt() {
        return keyModePrompt;
    }

    public int sensitivityProcess() {
        // Maps sensitivity 0.1 to 0 and 2.0 to 100. The int cast truncates values in between, so a
        // round trip through setMouseSensitivity can come back one lower.
        return (int) (((float) mouseSensitivity - 0.1f) / 1.9f * 100);
    }

    public void setMouseSensitivity(int progress100) {
        // For example, progress 50 gives 1.9 × 50 / 100 + 0.1, which is about 1.05. The arithmetic
        // is done in float before being widened into the double field.
        mouseSensitivity = 1.9f * progress100 / 100 + 0.1f;
    }

    public String getAllowHaltPrompt() {
        return allowHaltBackendPrompt;
    }

    /**
     * 单位：金币/分钟
     */
    public double getCoinsConsumePerMinute() {
        // The result falls back to 1 when game is missing or its value is zero or negative. For
        // example, a game value of 0 still reports 1.
        double ret = 1;
        if (game != null && game.coinsConsumePerMinute > 0) {
            ret = game.coinsConsumePerMinute;
        }
        return ret;
    }

    public void setHapticFeedback(boolean hapticFeedback) {
        this.hapticFeedback = hapticFeedback;
    }

    /**
     * Writes the same field that isAllowHaltBackend reads.
     */
    public void setAllowHangup(boolean allowHangup) {
        this.allowHaltBackend = allowHangup;
    }

    /**
     * Only eight fields are compared. The prompts, pcMouseMode, game, dataChannelParams and
     * enableDataChannel do not take part, so two responses that differ only in those fields count
     * as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof CommonSettingResponse)) {
            return false;
        }
        CommonSettingResponse castOther = (CommonSettingResponse) other;
        return this.showNetwork == castOther.showNetwork
                && Double.compare(this.mouseSensitivity, castOther.mouseSensitivity) == 0
                && this.keyTransparency == castOther.keyTransparency
                && this.hapticFeedback == castOther.hapticFeedback
                && this.pcKeyMode == castOther.pcKeyMode
                && this.enableNativeIme == castOther.enableNativeIme
                && this.nativeImeFirst == castOther.nativeImeFirst
                && this.allowHaltBackend == castOther.allowHaltBackend;
    }
}
