package com.netease.gl.glidentify.constant;

/**
 * Where the identity check is started from; its value is sent to the identity server as "source".
 */
public enum Source {
    GAME_SDK("GAME_SDK");

    private final String value;

    Source(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
