/*
 * Reports the device's Android release string from the platform build info.
 */
package com.netease.gl.glidentify.utils;

import android.os.Build;

public class DeviceUtils {

    /** The Android release, e.g. "13". */
    public static String getSDKVersionName() {
        return Build.VERSION.RELEASE;
    }
}
