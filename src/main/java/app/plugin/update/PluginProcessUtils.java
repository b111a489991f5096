/*
 * Helpers for plugin process handling: stopServices stops each listed running service whose
 * process name is in the given list, and isDefaultProcess tells whether a component runs in its
 * application's own process.
 */
package app.plugin.update;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PluginProcessUtils {
    public static String tag;

    public static void stopServices(Context context, List<String> processIds) {
        try {
            // A set gives constant-time lookups per service, and duplicates in processIds are
            // harmless.
            Set<String> processIdSet = new HashSet<>(processIds);
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                String packageName = context.getPackageName();
                // Asks for up to 4095 running services; services beyond that count are not
                // examined.
                List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(4095);
                for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                    if (runningServiceInfo != null) {
                        if (processIdSet.contains(runningServiceInfo.process)) {
                            Log.e("APlugin", "stop service: " + runningServiceInfo.service);
                            ComponentName componentName = runningServiceInfo.service;
                            Intent intent = new Intent();
                            intent.setComponent(componentName);
                            // Setting the package alongside the component keeps the stop intent
                            // explicit and scoped to this app.
                            intent.setPackage(packageName);
                            context.stopService(intent);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including a null processIds list rejected by the HashSet constructor,
            // is only logged, so callers get no signal.
            Log.e("APlugin", "stop all services fail, ", e);
        }
    }

    public static boolean isDefaultProcess(ComponentInfo componentInfo) {
        return TextUtils.isEmpty(componentInfo.processName)
                || componentInfo.processName.equals(componentInfo.applicationInfo.processName);
    }
}
