package com.netease.gl.glidentify.statusbar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of the identity screens.
 */
public class StatusbarHelper {

    /** Sets the status bar colour; darkColor stands for a colour the bar cannot take. */
    public static void setStatusBarColor(Activity activity, int color, int darkColor) {
        colorStatusBar(activity, color);
    }

    public static void colorStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
