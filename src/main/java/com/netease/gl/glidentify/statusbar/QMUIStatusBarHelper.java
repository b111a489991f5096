package com.netease.gl.glidentify.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Light (dark-icon) status bar mode of the identity screens.
 */
public class QMUIStatusBarHelper {
    public static final int STATUS_BAR_TYPE_DEFAULT = 0;
    public static final int STATUS_BAR_TYPE_ANDROID6 = 3;

    private static int statusBarType = STATUS_BAR_TYPE_DEFAULT;

    /** Asks for dark status bar icons; true when the system has that mode (Android 6 and later). */
    public static boolean setStatusBarLightMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        statusBarType = STATUS_BAR_TYPE_ANDROID6;
        return true;
    }

    /** Whether no light mode could be set, so the bar needs a tinted view behind it. */
    public static boolean isStatusBarTypeDefault() {
        return statusBarType == STATUS_BAR_TYPE_DEFAULT;
    }
}
