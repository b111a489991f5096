package com.netease.android.cloudgame.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.task.TaskExecutor;
import kotlin.jvm.functions.Function0;

/**
 * App-wide accessor: the application (set by the Application class in attachBaseContext), the
 * main-thread handler, resources, version info, and helpers to run code on the main thread or in
 * the background. The several names for one member are aliases used by different callers.
 */
public final class CGApp {
    private static final String TAG = "CGApp";

    public static final CGApp INSTANCE = new CGApp();
    public static final CGApp instance = INSTANCE;
    public static final CGApp d = INSTANCE;

    /** When this class was first loaded, which is during application start. */
    public static final long launchTime = System.currentTimeMillis();

    public static Application application;
    public static Handler mainHandler;

    private static volatile BuildInfo buildInfo;

    private CGApp() {
    }

    /** Version and build info of the running package. */
    public static final class BuildInfo {
        public final int versionCode;
        public final String versionName;
        /** Same as versionName. */
        public final String version;
        public final boolean isDebug;
        /** Build metadata; empty when the build does not provide it. */
        public String revision = "";
        public String commitHash = "";
        public String buildId = "";

        @SuppressWarnings("deprecation")
        BuildInfo(Context context) {
            int code = 0;
            String name = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                code = info.versionCode;
                if (info.versionName != null) {
                    name = info.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "no package info", e);
            }
            versionCode = code;
            versionName = name;
            version = name;
            isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static Application getApplicationContext() {
        return application;
    }

    public static Application getContext() {
        return application;
    }

    public static Application getAppContext() {
        return application;
    }

    public static Application appContext() {
        return application;
    }

    public static Application context() {
        return application;
    }

    public static Application getApp() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static Application app() {
        return application;
    }

    public static Application b() {
        return application;
    }

    /** The main-thread handler, created here if the application has not set one yet. */
    public static Handler getMainHandler() {
        Handler handler = mainHandler;
        if (handler == null) {
            synchronized (CGApp.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                handler = mainHandler;
            }
        }
        return handler;
    }

    public static Handler mainHandler() {
        return getMainHandler();
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    public static Handler c() {
        return getMainHandler();
    }

    public static Resources getResources() {
        return application.getResources();
    }

    public static Resources resources() {
        return application.getResources();
    }

    public static Resources getAppResources() {
        return application.getResources();
    }

    /** Read once from the package manager and kept. */
    public static BuildInfo getAppInfo() {
        BuildInfo info = buildInfo;
        if (info == null) {
            info = new BuildInfo(application);
            buildInfo = info;
        }
        return info;
    }

    public static BuildInfo appInfo() {
        return getAppInfo();
    }

    public static BuildInfo appConfig() {
        return getAppInfo();
    }

    public static BuildInfo getAppConfig() {
        return getAppInfo();
    }

    public static BuildInfo getBuildInfo() {
        return getAppInfo();
    }

    /** Runs task now when called on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    /** Always posts task to the main thread, even when called there. */
    public static void postToMainThread(Runnable task) {
        getMainHandler().post(task);
    }

    public static void postTask(Runnable task) {
        getMainHandler().post(task);
    }

    /** Runs task on the background pool. */
    public static void runInBackground(Runnable task) {
        TaskExecutor.execute(task, null);
    }

    public static void runAsync(Runnable task) {
        runInBackground(task);
    }

    public static void runTask(Runnable task) {
        runInBackground(task);
    }

    /** Builds and logs the message only in a debuggable build. */
    public static void logDebug(Function0<String> message) {
        if (application != null && getAppInfo().isDebug) {
            Log.d(TAG, message.invoke());
        }
    }

    public static void logError(Function0<String> message) {
        Log.e(TAG, message.invoke());
    }
}
