/*
 * Returns the running process list. In plugin mode with dynamic proxy enabled, each entry's
 * processName is first rewritten in place through Redirect.reviseProcessName. A null list is
 * returned as it is.
 */
package com.calbetra.agileplugin.redirect;

import java.util.List;

public class ActivityManager {
    public static List<android.app.ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(android.app.ActivityManager am) {
        if (Redirect.sInPluginMode && Redirect.isDynamicProxyEnable()) {
            List<android.app.ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
            if (infoList != null) {
                for (android.app.ActivityManager.RunningAppProcessInfo info : infoList) {
                    info.processName = Redirect.reviseProcessName(info.processName);
                }
            }
            return infoList;
        } else {
            return am.getRunningAppProcesses();
        }
    }
}
