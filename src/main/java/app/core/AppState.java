/*
 * Reports whether Data Saver restricts this app. The background-data restriction counts only while
 * the active network is metered; on an unmetered network the result is false.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.annotation.Nullable;

/** App-wide device states. */
public final class AppState {
    private AppState() {
    }

    /** True when the system restricts this app's background data (Data Saver). */
    public static boolean isRestricted(@Nullable Context context) {
        // A null context, or a system older than Android N, which lacks
        // getRestrictBackgroundStatus, is treated as unrestricted.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered()
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}
