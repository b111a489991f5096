package app.core.util;

import com.netease.android.cloudgame.application.CGApp;

import java.io.File;

/**
 * Per-user directories on the app's external storage.
 */
public final class ExternalDirs {

    private ExternalDirs() {
    }

    /**
     * The directory of the user under the app's external files directory, made when create is
     * true; null when there is no external storage.
     */
    public static File getDir(String userId, boolean create) {
        File root = CGApp.getApplicationContext().getExternalFilesDir(null);
        if (root == null) {
            return null;
        }
        File dir = new File(root, userId);
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
