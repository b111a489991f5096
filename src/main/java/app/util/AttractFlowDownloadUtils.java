package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.android.cloudgame.application.CGApp;

import java.io.File;

/** The attract-flow APK: its cache file under files/enhance and its completion key. */
public final class AttractFlowDownloadUtils {
    /** Set by AttractFlowRefreshAction from the stored content length of the download link. */
    public static volatile String fileName = "attract-flow-cache0.apk";
    /** MiniLocalStore key of the "download complete" flag; tracks the file name. */
    public static volatile String attractFlowCompleteKey = "attract_flow_download_complete0";
    public static final String apkSuffix = "attract_flow.apk";
    public static final String keyDownloadStarted = "attract_flow_download_started";
    public static final String DOWNLOAD_KEY = keyDownloadStarted;

    private AttractFlowDownloadUtils() {
    }

    public static File getFile() {
        File dir = CGApp.getApplicationContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = CGApp.getApplicationContext().getFilesDir();
        }
        return new File(dir, "enhance" + File.separator + fileName);
    }

    public static String getApkFileName() {
        return fileName;
    }

    public static File getAttractFlowApkFile() {
        return getFile();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAttractFlowInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }
}
