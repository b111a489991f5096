/*
 * Works out which process the code is running in and compares that name with known process lists.
 * The name is resolved through Application.getProcessName on Android P and later, or otherwise by
 * reflection on ActivityThread. It is then cached in a static field shared by all callers. The
 * dynamic checks compare it with the process list in DynamicProxyManager's registry, where the
 * first entry counts as the main process. isMainProcess instead compares it with the host app's
 * main process name from storage, while the component and service helpers use only the objects
 * they are given.
 */
package com.eldanex.gamesdk.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldanex.storage.WLStorageFactory;

import java.lang.reflect.Method;
import java.util.List;

import app.dynamic.DynamicProxyManager;

public class WLProcessUtils {
    /**
     * Cache for the resolved name. Null or empty means not resolved yet, so a failed lookup is
     * tried again on the next call.
     */
    public static String currentProcessName;

    /**
     * {@link DynamicProxyManager}
     *
     * Apk 所在的进程
     * @param app Application
     */
    public static boolean isDynamicMainProcess(Application app) {
        // Stays false when the list is null or empty, when the current name is unknown, or when
        // any exception occurs; exceptions are printed, not rethrown.
        boolean isMainProcess = false;
        try {
            List<String> processNames = DynamicProxyManager.getInstance()
                    .registry.processNames;
            if (null != processNames && processNames.size() > 0) {
                String progressName = getCurrentProcessName(app);
                if (null != progressName) {
                    // Only index 0 is compared. For a list ["main", ":p1"] with current process
                    // ":p1", this returns false, while isDynamicProcess returns true.
                    isMainProcess = progressName.equals(processNames.get(0));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return isMainProcess;
    }

    /**
     * {@link DynamicProxyManager}
     *
     * @param application Application
     */
    public static boolean isDynamicProcess(Application application) {
        try {
            List<String> processNames = DynamicProxyManager.getInstance()
                    .registry.processNames;
            if (null != processNames) {
                String progressName = getCurrentProcessName(application);
                // A match with any entry returns true; a null current name never matches.
                for (String name : processNames) {
                    if (null != progressName && progressName.equals(name)) {
                        return true;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    @Nullable
    public static String getCurrentProcessName(@NonNull Context clientContext) {
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        // 第一种方式：通过Application的API获取当前进程名
        currentProcessName = getCurrentProcessNameByApplication();
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        // 第二种方式：通过反射ActivityThread获取当前进程名
        currentProcessName = getCurrentProcessNameByActivityThread();
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        return currentProcessName;
    }

    /**
     * 反射ActivityThread，获取当前进程名
     *
     * @return 当前进程名
     */
    @Nullable
    public static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        try {
            // The class is loaded through Application's class loader without being initialised.
            // currentProcessName is a static no-argument method, so invoke gets a null target. Any
            // Throwable, such as a missing method, leaves the result null.
            @SuppressLint("PrivateApi") final Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", (Class<?>[]) new Class[0]);
            declaredMethod.setAccessible(true);
            final Object invoke = declaredMethod.invoke(null, new Object[0]);
            // A result that is not a String is ignored, leaving null.
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    @Nullable
    public static String getCurrentProcessNameByApplication() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists from API 28. On older levels this returns null, so
            // getCurrentProcessName falls back to reflection.
            return Application.getProcessName();
        }
        return null;
    }

    @Deprecated
    public static boolean isMainProcess(Application application){
        // TextUtils.equals counts two nulls as equal, so an unknown name only matches an unknown
        // main process name.
        return TextUtils.equals(getCurrentProcessName(application),
                WLStorageFactory.getInstance().getStorageHostAppInfo(application).getAppMainProcessName());
    }

    public static boolean isRunInMainProcess(ComponentInfo componentInfo) {
        // An empty process name means the component uses the app's default process. Otherwise it
        // must equal the application's own process name.
        return TextUtils.isEmpty(componentInfo.processName)
                || componentInfo.processName.equals(componentInfo.applicationInfo.processName);
    }

    /**
     * 关闭服务
     * @param context 上下文
     * @param componentName 服务的组件名
     * @param pkgName  服务所在的包名
     */
    public static void stopService(Context context, ComponentName componentName,  String pkgName) {
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // Both the component and the package are set on the intent before it is passed to
        // stopService.
        intent.setPackage(pkgName);
        context.stopService(intent);
    }
}
