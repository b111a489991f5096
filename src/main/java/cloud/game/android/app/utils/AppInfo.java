package cloud.game.android.app.utils;

import com.netease.android.cloudgame.application.CGApp;

/** Version facts of this app, read from its package info. */
public final class AppInfo {
    private AppInfo() {
    }

    public static String getVersionName() {
        return CGApp.getAppInfo().versionName;
    }
}
