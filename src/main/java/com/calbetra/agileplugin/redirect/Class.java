package com.calbetra.agileplugin.redirect;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

public class Class {
    /**
     * As Class.isAssignableFrom(Class<?> cls)
     *
     * 1) In Plugin Mode, any Activity type as cls1 is treated as assignable
     * 2) Otherwise, cls1.isAssignableFrom(cls2)
     */
    public static boolean isAssignableFrom(java.lang.Class<?> cls1, java.lang.Class<?> cls2) {
        if (Redirect.sInPluginMode) {
            if (android.app.Activity.class.isAssignableFrom(cls1)) {
                return true;
            }

            return cls1.isAssignableFrom(cls2);
        }
        return cls1.isAssignableFrom(cls2);
    }

    /**
     * True when cls is an Activity, Service, BroadcastReceiver or ContentProvider, or a subclass
     * of one.
     */
    public static boolean asSubComponent(java.lang.Class<?> cls) {
        return android.app.Activity.class.isAssignableFrom(cls)
            || Service.class.isAssignableFrom(cls)
            || BroadcastReceiver.class.isAssignableFrom(cls)
            || ContentProvider.class.isAssignableFrom(cls);
    }

    /**
     * Class.getName, with the trailing "_" of opt start-up component classes removed.
     */
    public static String getName(java.lang.Class cls) {
        // Only one underscore is removed, so a.b.MainActivity_ becomes a.b.MainActivity; a class
        // that is not a component keeps its name unchanged.
        if(Redirect.sInPluginMode && Redirect.isPluginOptStartUp()) {
            String clsName = cls.getName();
            if (clsName.endsWith("_") && asSubComponent(cls)) {
                return clsName.substring(0, clsName.length() - 1);
            }
            return cls.getName();
        }
        return cls.getName();
    }

    /**
     * Applies the same rule as getName to the simple name, so MainActivity_ gives MainActivity;
     * the simple name is read before the mode checks.
     */
    public static String getSimpleName(java.lang.Class cls) {
        String clsName = cls.getSimpleName();
        if(Redirect.sInPluginMode && Redirect.isPluginOptStartUp() && clsName.endsWith("_") && asSubComponent(cls)) {
            return clsName.substring(0, clsName.length() - 1);
        }
        return clsName;
    }
}
