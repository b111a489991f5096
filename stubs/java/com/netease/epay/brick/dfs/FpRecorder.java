package com.netease.epay.brick.dfs;

/** Stand-in for the pay SDK's device-info brick's fingerprint recorder (absent): records nothing. */
public class FpRecorder {
    public static void record(String fingerprint) {
    }
}
