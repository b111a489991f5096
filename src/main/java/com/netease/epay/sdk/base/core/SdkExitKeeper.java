/*
 * Routes the SDK's final success or failure result to one process-wide SdkExit callback set by
 * setExitCallback; when none is set, both paths instead close all tracked activities but one
 * through FrameworkActivityManager.
 */
package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.base.simpleimpl.SdkExit;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;

public class SdkExitKeeper {

    private static SdkExit EXIT_CALLBACK;

    public static void setExitCallback(SdkExit exitCallback) {
        EXIT_CALLBACK = exitCallback;
    }

    public static void callExitFailed(String failAction, String errorMsg) {
        // Reads the static field once into a local, so the null check and the call use the same
        // callback.
        SdkExit exit = EXIT_CALLBACK;
        if (exit != null) {
            exit.failCallback(failAction, errorMsg);
        } else {
            FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptOne(null);
        }
    }

    public static void callExitSucc(String action, Object response) {
        SdkExit exit = EXIT_CALLBACK;
        if (exit != null) {
            exit.successCallback(action, response);
        } else {
            FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptOne(null);
        }
    }
}
