/*
 * Names the four kinds of network test: UDP, HTTPS, ICMP and bandwidth.
 */
package com.netease.android.cloudgame.networktest;

public enum TestType {
    UDP,
    HTTPS,
    ICMP,
    BAND_WIDTH;
}
