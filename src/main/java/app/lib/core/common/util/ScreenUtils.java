package app.lib.core.common.util;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

/** Screen measures. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** The full screen size in pixels, long side first (the game streams in landscape). */
    public static Point screenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new Point(Math.max(metrics.widthPixels, metrics.heightPixels),
                Math.min(metrics.widthPixels, metrics.heightPixels));
    }
}
