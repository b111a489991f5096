package cloud.app.mobile.core.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window brightness for face detection in the game: full brightness while it runs, then the
 * window's own value back.
 */
public final class BrightnessUtil {
    public static boolean faceDetecting = false;
    public static boolean brightnessSaved = false;
    public static float lastWindowBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    private BrightnessUtil() {
    }

    public static void setBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness;
        window.setAttributes(params);
    }

    /** Puts back the saved brightness, once face detection has ended. */
    public static void restoreBrightness(Activity activity) {
        if (!faceDetecting) {
            return;
        }
        faceDetecting = false;
        if (brightnessSaved) {
            setBrightness(activity, lastWindowBrightness);
            brightnessSaved = false;
        }
    }
}
