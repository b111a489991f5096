/*
 * Puts a fixed horizontal padding on the left or right edge of a view according to the display
 * rotation, and drops its references once the activity is finishing.
 */
package app.gaming.bridge;

import android.app.Activity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 根据屏幕旋转方向切换左右内边距
 */
public class OrientationPadding {
    public int padding;
    @Nullable
    public Activity activity;
    @Nullable
    public View paddedView;
    @Nullable
    public OrientationEventListener orientationListener;

    public final void updatePadding() {
        if (activity == null) {
            return;
        }
        if (paddedView == null) {
            return;
        }
        // Once the activity is finishing, the listener is disabled and the references are cleared,
        // so later events stop at the null checks.
        if (activity.isFinishing()) {
            if (orientationListener != null) {
                orientationListener.disable();
            }
            paddedView = null;
            activity = null;
            orientationListener = null;
            return;
        }
        // With padding 24, ROTATION_90 gives left 24 and right 0; any other rotation gives left 0
        // and right 24.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // 旋转 90 度时内边距放在左侧，否则放在右侧
        paddedView.setPadding(rotation == Surface.ROTATION_90 ? padding : 0, 0,
                rotation == Surface.ROTATION_90 ? 0 : padding, 0);
    }
}
