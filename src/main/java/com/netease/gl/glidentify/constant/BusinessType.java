package com.netease.gl.glidentify.constant;

/**
 * What the identity check is asked for; its value is sent to the identity server as "business".
 */
public enum BusinessType {
    LOGIN_LIMIT("LOGIN_LIMIT"),
    PAY_LIMIT("PAY_LIMIT");

    private final String value;

    BusinessType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
