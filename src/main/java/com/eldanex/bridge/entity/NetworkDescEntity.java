/*
 * Pairs an integer network value with a description; the getter turns a null description into an
 * empty string.
 */
package com.eldanex.bridge.entity;

public class NetworkDescEntity {
    public int  value;
    public String  desc;

    /**
     * Stores both arguments as given, without checks.
     */
    public NetworkDescEntity(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public int getValue() {
        return value;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
