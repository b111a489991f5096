/*
 * Settings handed to Reh.startDebugMonitor and on to native onDm; defaultConfig supplies the
 * values used when null is passed.
 */
package com.netease.epay.brick.seclib;

public class DebugMonitorConfig {

    public boolean isExitIfDebugged;

    public boolean selfPtrace;
    public int timeGap;

    public DebugCallback callback;

    public int traceIdThreshold;

    public static DebugMonitorConfig defaultConfig() {
        DebugMonitorConfig config = new DebugMonitorConfig();
        config.isExitIfDebugged = false;
        config.selfPtrace = false;
        config.timeGap = 5;
        config.callback = null;
        config.traceIdThreshold = 1000;
        return config;
    }
}
