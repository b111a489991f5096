package com.netease.android.cloudgame.plugin.export.interfaces;

/**
 * Keys of the platform configuration read through PlatformContract.getConfigValue; each carries
 * its key string.
 */
public enum ConfigKey {
    GAME_ID("game_id"),
    APP_CHANNEL("app_channel"),
    UNI_UDID("uni_udid"),
    CLOUD_INIT("cloud_init");

    public final String value;

    ConfigKey(String value) {
        this.value = value;
    }
}
