package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Keeps the screen size read at SDK init; the identify flow starts only once it was read.
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    private static boolean initFinish;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        initFinish = true;
    }

    public static boolean isInitFinish() {
        return initFinish;
    }
}
