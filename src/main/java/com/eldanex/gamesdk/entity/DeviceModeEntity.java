/*
 * Mutable holder for one string field m, exposed as a public field and through a getter and
 * setter.
 */
package com.eldanex.gamesdk.entity;

public class DeviceModeEntity {

    public String m;

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }
}
