/*
 * Transport choice for a session, TCP with code 0 or UDP with code 1, each with a description.
 */
package com.eldanex.bridge.entity;

public enum ConnectTypeEnum {
    TCP(0,"TCP连接，建议使用UDP"),
    UDP(1,"UDP连接");

    public int value;
    public String explain;

    ConnectTypeEnum(int value, String explain) {
        this.value = value;
        this.explain = explain;
    }

    /**
     * Returns an empty string if explain has been set to null.
     */
    public String getExplain() {
        return explain == null ? "" : explain;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ConnectTypeEnum{" + "value=" + value + ", explain='" + explain + '\'' + '}';
    }
}
