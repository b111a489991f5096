/*
 * Reads package metadata from APK archive files through PackageManager, reads the host version
 * code from the storage factory, and builds a Resources object for a plugin APK that is not
 * installed. getPluginResources points a parsed ApplicationInfo at the plugin file and a data
 * directory, then asks PackageManager for its resources.
 */
package app.plugin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import app.util.StringUtils2;

import com.eldanex.storage.WLStorageFactory;

import java.io.File;

/**
 * apk包信息工具类
 */

public class ApkPackageUtils {
    public static final String TAG = LogTag.buildLogTag("WLPackageManager");

    public static final PackageInfo getArchivePackageInfo(Context context, File apkFile){
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, which
        // callers must handle.
        return context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 16384);
    }

    /**
     * A null package info raises a NullPointerException that is caught here, so -1 stands for an
     * unreadable file as well as for any other failure.
     */
    public static final int getFileVersionCode(Context context, File apkFile) {
        try {
            PackageInfo packageInfo = getArchivePackageInfo(context, apkFile);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            StringUtils2.logException(e, StringUtils2.startMessage("getFileVersionCode fail："), TAG);
        }
        return -1;
    }

    /**
     * 获取宿主应用的版本号
     *
     * @param context
     * @return
     */
    public static final int getHostVersionCode(Context context) {
        // Taken from the storage factory's host app info, not from PackageManager.
        return WLStorageFactory.getInstance().getStorageHostAppInfo(context).getVersionCode();
    }

    /**
     * 获取插件apk的Resources
     *
     * @param pluginApkCacheDir
     * @return
     */
    public static Resources getPluginResources(Context context, File pluginApkCacheDir, String patchDataDir) throws PackageManager.NameNotFoundException {

        // An unparseable archive yields null package info and is reported as
        // NameNotFoundException.
        PackageInfo packageInfo = getArchivePackageInfo(context, pluginApkCacheDir);
        if (packageInfo == null) {
            throw new PackageManager.NameNotFoundException(pluginApkCacheDir.getAbsolutePath());
        }
        packageInfo.applicationInfo.nativeLibraryDir = null;
        File dataDir;
        // From API 24 the context's own data directory is used; older releases get a patchDataDir
        // subfolder under the files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dataDir = context.getDataDir();
        } else {
            dataDir = new File(context.getFilesDir(), patchDataDir);
        }
        // The mkdirs result is ignored, because the directory may already exist.
        dataDir.mkdirs();
        packageInfo.applicationInfo.dataDir = dataDir.getAbsolutePath();
        String pluginPath = pluginApkCacheDir.getAbsolutePath();
        PackageManager pkgManager = context.getPackageManager();
        // Both source paths point at the plugin file, so getResourcesForApplication loads its
        // assets and resources from that APK.
        packageInfo.applicationInfo.publicSourceDir = pluginPath;
        packageInfo.applicationInfo.sourceDir = pluginPath;
        // 使用宿主的sharedLibraryFiles
        packageInfo.applicationInfo.sharedLibraryFiles = context.getApplicationInfo().sharedLibraryFiles;
        return pkgManager.getResourcesForApplication(packageInfo.applicationInfo);
    }

    /**
     * 获取apk的Application类名
     *
     * @param context
     * @param pluginApkCacheDirectory
     * @return
     */
    public static final String getFileApplicationName(Context context, File pluginApkCacheDirectory) {
        // Null package info, or a manifest without an application class, both yield null.
        try {
            PackageInfo packageInfo = getArchivePackageInfo(context, pluginApkCacheDirectory);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            return applicationInfo.className;
        } catch (Exception e) {
            e.printStackTrace();
            StringUtils2.logException(e, StringUtils2.startMessage("getFileApplicationName fail："), TAG);
        }
        return null;
    }
}
