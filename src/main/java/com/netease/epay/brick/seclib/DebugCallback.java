/*
 * Receives each debugger-detection message from the native monitor, parsed into an EnvInfo.
 */
package com.netease.epay.brick.seclib;

public interface DebugCallback {
    void onMessage(EnvInfo info);
}
