package com.calbetra.agileplugin.proxy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInfo;
import com.calbetra.agileplugin.PluginInstallResult;

import java.lang.reflect.Method;

import v.c.plugin.PluginInitCallback;

public class PluginProxy {

    /**
     * Bound to the main looper, so work posted here runs on the UI thread.
     */
    public Handler mHandler;

    public String mPluginName;
    public PluginInfo mPluginInfo;
    public PluginInitCallback mPluginInitListener;

    /**
     * Name-only form: mPluginInfo stays null, which makes startAndDoInit install by name.
     */
    public PluginProxy(String name) {
        mHandler = new Handler(Looper.getMainLooper());
        mPluginName = name;
        mPluginInfo = null;
    }

    /**
     * info must be non-null, because its name is read immediately.
     */
    public PluginProxy(PluginInfo info) {
        mHandler = new Handler(Looper.getMainLooper());
        mPluginInfo = info;
        mPluginName = info.name;
    }

    public boolean isPluginReady(String pluginName) {
        return AgilePluginManager.instance().isPluginReady(pluginName);
    }

    /**
     * 移除监听
     */
    public void removeRunnable() {
        AgilePluginManager.instance().removePluginInitListener(mPluginName, mPluginInitListener);
    }

    /**
     * 注册安装监听
     */
    public void startAndDoInit(final Runnable initRunnable) {
        // Kept in a field so that removeRunnable can later unregister this same instance.
        mPluginInitListener = new PluginInitCallback() {
            @Override
            public void onInitSuccess(PluginInstallResult result) {
                // Runs the Runnable synchronously when already on the main thread and otherwise
                // queues it on mHandler, so initRunnable always executes on the main thread.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    initRunnable.run();
                } else {
                    mHandler.post(initRunnable);
                }
            }

            // Suspend and failure are ignored, so initRunnable does not run in either case.
            @Override
            public void onInitSuspend(PluginInstallResult result) {
            }

            @Override
            public void onInitFailure(PluginInstallResult result) {
            }
        };
        // Installs from the full PluginInfo when one was given, otherwise by name; the third
        // argument is null in both cases.
        if (mPluginInfo != null) {
            AgilePluginManager.instance().install(mPluginInfo, mPluginInitListener, null);
        } else {
            AgilePluginManager.instance().install(mPluginName, mPluginInitListener, null);
        }
    }

    /**
     * Appends an underscore to the name. It then cuts at each last dollar sign in turn, and it
     * also suffixes any enclosing-class prefix that is itself a registered component. Example: for
     * a.B$C$D with only a.B registered, reworked starts as a.B$C$D_, the prefix a.B$C is skipped,
     * and a.B becomes a.B_, giving a.B_$C$D_. A name without a dollar sign, such as a.Foo, simply
     * becomes a.Foo_.
     */
    public static String getOptComponentName(String pluginName, String componentName) {
        String reworked = componentName + "_";
        String base = componentName;
        while (base.contains("$")) {
            base = base.substring(0, base.lastIndexOf("$"));
            if (hasComponentInfo(pluginName, base)) {
                // replace rewrites every occurrence of base in reworked, not only the leading one.
                reworked = reworked.replace(base, base + "_");
            }
        }
        return reworked;
    }

    /**
     * Compares fully qualified names against activities, services, receivers and providers. A
     * missing plugin or PackageInfo gives false, and a null component array is skipped. Any
     * exception also gives false and ends the search early.
     */
    public static boolean hasComponentInfo(String pluginName, String className) {
        try {
            AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
            if (plugin == null) {
                return false;
            }
            PackageInfo packageInfo = plugin.getPackageInfo();
            if (packageInfo == null) {
                return false;
            }
            if (packageInfo.activities != null) {
                for (ActivityInfo info : packageInfo.activities) {
                    if (info.name.equals(className)) {
                        return true;
                    }
                }
            }
            if (packageInfo.services != null) {
                for (ServiceInfo info : packageInfo.services) {
                    if (info.name.equals(className)) {
                        return true;
                    }
                }
            }
            if (packageInfo.receivers != null) {
                for (ActivityInfo info : packageInfo.receivers) {
                    if (info.name.equals(className)) {
                        return true;
                    }
                }
            }
            if (packageInfo.providers != null) {
                for (ProviderInfo info : packageInfo.providers) {
                    if (info.name.equals(className)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Does nothing for a null activity. Otherwise it calls a public initCallback(ActivityInfo,
     * Activity, boolean) found on the activity's runtime class, passes outContext as the Activity
     * argument, and prints any failure.
     */
    public static void initCallback(ActivityInfo actInfo, Activity activity, Activity outContext, boolean stop) {
        if (activity == null) {
            return;
        }
        try {
            Class<?> clazz = activity.getClass();
            Method method = clazz.getMethod("initCallback", ActivityInfo.class, Activity.class, boolean.class);
            method.setAccessible(true);
            method.invoke(activity, actInfo, outContext, stop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the activity's public getActivityType returns 1; a null activity, a missing
     * method or any exception gives false.
     */
    public static boolean isPluginActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            Class<?> clazz = activity.getClass();
            Method method = clazz.getMethod("getActivityType");
            int type = ((Integer) method.invoke(activity)).intValue();
            return type == 1;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same reflective probe as isPluginActivity, but it matches the value 2.
     */
    public static boolean isProxyActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            Class<?> clazz = activity.getClass();
            Method method = clazz.getMethod("getActivityType");
            return ((Integer) method.invoke(activity)).intValue() == 2;
        } catch (Exception e) {
        }
        return false;
    }
}
