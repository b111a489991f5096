/*
 * Groups screen queries and settings for an Activity: fullscreen and notch checks, whether a Point
 * lies inside a View, applying a Configuration, and a floating toggle.
 */
package ui.contract;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;

public interface ScreenAdapter {
    void applyScreenConfig(Activity activity, boolean fullScreen, Configuration configuration);

    boolean isFullScreen(Activity activity);

    boolean isInsideArea(View view, Point point);

    boolean isNotchScreen(Activity activity);

    boolean isSupport();

    void setFloating(boolean floating);
}
