package com.calbetra.agileplugin.redirect;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

public class Activity {
    public static Application getApplication(android.app.Activity activity) {
        if (Redirect.sInPluginMode) {
            return Redirect.sApplication;
        } else {
            return activity.getApplication();
        }
    }

    /**
     * Outside plugin mode this does nothing below API 23, where Activity.requestPermissions does
     * not exist.
     */
    public static void requestPermissions(android.app.Activity activity, String[] permissions, int requestCode) {
        if (Redirect.sInPluginMode) {
            Redirect.invokeMethod(activity, "_requestPermissions",
                new Object[] { permissions, requestCode },
                new java.lang.Class<?>[] { String[].class, int.class });
        } else if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * In plugin mode the Object result is unboxed from Boolean, so Redirect.invokeMethod must
     * return a non-null Boolean here.
     */
    public static boolean requestWindowFeature(android.app.Activity activity, int featureId) {
        if (Redirect.sInPluginMode) {
            return (Boolean)Redirect.invokeMethod(activity, "_requestWindowFeature",
                new Object[] { featureId },
                new java.lang.Class<?>[] { int.class });
        } else {
            return activity.requestWindowFeature(featureId);
        }
    }

    public static void setResult(android.app.Activity activity, int resultCode) {
        if(Redirect.sInPluginMode) {
            Redirect.invokeMethod(activity,"_setResult", new Object[]{resultCode}, new java.lang.Class<?>[]{int.class});
        } else {
            activity.setResult(resultCode);
        }
    }

    /**
     * The parameter-type array naming int and Intent tells this two-argument _setResult apart from
     * the one-argument call above.
     */
    public static void setResult(android.app.Activity activity, int resultCode, Intent data) {
        if(Redirect.sInPluginMode) {
            Redirect.invokeMethod(activity,"_setResult", new Object[]{resultCode, data}, new java.lang.Class<?>[]{int.class, Intent.class});
        } else {
            activity.setResult(resultCode, data);
        }
    }
}
