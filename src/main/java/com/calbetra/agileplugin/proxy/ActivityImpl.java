/*
 * Lets code outside an Activity subclass run that activity's framework callbacks on a given
 * instance, including lifecycle, dialog, title, theme, key and saved-state methods. Each static
 * helper looks up the matching method on android.app.Activity by name and parameter types, makes
 * it accessible, and invokes it on thiz with the given arguments. Method.invoke dispatches
 * virtually, so an override in thiz's own class runs, not only Activity's body. No lookup is
 * cached, so every call repeats the reflection. Exceptions never reach the caller: each helper
 * catches them, logs them, and returns false, null or nothing.
 */
package com.calbetra.agileplugin.proxy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.reflect.Method;

/**
 * Holds no state; every member is a static helper that takes the target activity as thiz.
 */
public class ActivityImpl {
    /**
     * Returns the invoked method's boolean result, or false when lookup or invocation throws, so a
     * reflection failure looks the same as an event the activity did not consume.
     */
    public static boolean dispatchKeyEvent(Activity thiz, KeyEvent event) {
        try {
            Class<Activity> clazz = Activity.class;
            // getDeclaredMethod searches only Activity itself, not its superclasses, so the
            // parameter types must match Activity's own declaration exactly.
            Method method = clazz.getDeclaredMethod("dispatchKeyEvent", KeyEvent.class);
            // Needed because most callbacks looked up in this class are protected in Activity, and
            // reflection refuses to invoke them from this package without it.
            method.setAccessible(true);
            // The Object result is unboxed to boolean; a null result would throw inside the try
            // and also yield false.
            return (boolean) method.invoke(thiz, event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Forwards a result delivery; nothing is returned, so a failed call shows up only in the
     * printed stack trace.
     */
    public static void onActivityResult(Activity thiz, int requestCode, int resultCode, Intent data) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(thiz, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * theme, resid and first are passed through unchanged; the lookup succeeds only if these three
     * parameter types match Activity's declaration.
     */
    public static void onApplyThemeResource(Activity thiz, Resources.Theme theme, int resid, boolean first) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onApplyThemeResource", Resources.Theme.class, int.class, boolean.class);
            method.setAccessible(true);
            method.invoke(thiz, theme, resid, first);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onChildTitleChanged(Activity thiz, Activity childActivity, CharSequence title) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onChildTitleChanged", Activity.class, CharSequence.class);
            method.setAccessible(true);
            method.invoke(thiz, childActivity, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lifecycle forwards, such as this one, log through Log.e with the tag APlugin and the
     * callback name, while the other helpers only print the stack trace.
     */
    public static void onCreate(Activity thiz, Bundle savedInstanceState) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onCreate", Bundle.class);
            method.setAccessible(true);
            // An exception thrown by the activity's own onCreate arrives wrapped in
            // InvocationTargetException and is caught below, so a crash in the callee is logged
            // instead of reaching the caller.
            method.invoke(thiz, savedInstanceState);
        } catch (Exception e) {
            Log.e("APlugin", "activity onCreate fail: ", e);
        }
    }

    /**
     * Returns the dialog the activity builds for id, or null when the activity returns null or
     * when reflection fails; the caller cannot tell these two cases apart.
     */
    public static Dialog onCreateDialog(Activity thiz, int id) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onCreateDialog", int.class);
            method.setAccessible(true);
            return (Dialog) method.invoke(thiz, id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Overload that also takes the args Bundle; it resolves the separate two-argument declaration,
     * so each overload needs its own parameter list in the lookup.
     */
    public static Dialog onCreateDialog(Activity thiz, int id, Bundle args) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
            method.setAccessible(true);
            return (Dialog) method.invoke(thiz, id, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Teardown forward; as with onCreate, failures are logged under APlugin and not thrown.
     */
    public static void onDestroy(Activity thiz) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onDestroy");
            method.setAccessible(true);
            method.invoke(thiz);
        } catch (Exception e) {
            Log.e("APlugin", "activity onDestroy fail: ", e);
        }
    }

    public static void onNewIntent(Activity thiz, Intent intent) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onNewIntent", Intent.class);
            method.setAccessible(true);
            method.invoke(thiz, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Activity thiz) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onPause");
            method.setAccessible(true);
            method.invoke(thiz);
        } catch (Exception e) {
            Log.e("APlugin", "activity onPause fail: ", e);
        }
    }

    /**
     * Resolves the single-Bundle overload; the variant below that takes a persistent state is a
     * separate lookup.
     */
    public static void onPostCreate(Activity thiz, Bundle savedInstanceState) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onPostCreate", Bundle.class);
            method.setAccessible(true);
            method.invoke(thiz, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TargetApi only silences lint for the API 21 types used here; it adds no runtime version
     * check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void onPostCreate(Activity thiz, Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onPostCreate", Bundle.class, PersistableBundle.class);
            method.setAccessible(true);
            method.invoke(thiz, savedInstanceState, persistentState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPostResume(Activity thiz) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onPostResume");
            method.setAccessible(true);
            method.invoke(thiz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * id and dialog are passed in that order to match Activity's (int, Dialog) declaration.
     */
    public static void onPrepareDialog(Activity thiz, int id, Dialog dialog) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class);
            method.setAccessible(true);
            method.invoke(thiz, id, dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRestart(Activity thiz) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onRestart");
            method.setAccessible(true);
            method.invoke(thiz);
        } catch (Exception e) {
            Log.e("APlugin", "activity onRestart fail: ", e);
        }
    }

    public static void onRestoreInstanceState(Activity thiz, Bundle savedInstanceState) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onRestoreInstanceState", Bundle.class);
            method.setAccessible(true);
            method.invoke(thiz, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As with the persistent onPostCreate, the annotation is compile-time only and does not guard
     * the call at runtime.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void onRestoreInstanceState(Activity thiz, Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onRestoreInstanceState", Bundle.class, PersistableBundle.class);
            method.setAccessible(true);
            method.invoke(thiz, savedInstanceState, persistentState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume(Activity thiz) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onResume");
            method.setAccessible(true);
            method.invoke(thiz);
        } catch (Exception e) {
            Log.e("APlugin", "activity onResume fail: ", e);
        }
    }

    /**
     * The activity writes into outState in place, and the caller keeps the same Bundle reference,
     * so it sees whatever the activity stored.
     */
    public static void onSaveInstanceState(Activity thiz, Bundle outState) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onSaveInstanceState", Bundle.class);
            method.setAccessible(true);
            method.invoke(thiz, outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart(Activity thiz) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onStart");
            method.setAccessible(true);
            method.invoke(thiz);
        } catch (Exception e) {
            Log.e("APlugin", "activity onStart fail: ", e);
        }
    }

    public static void onStateNotSaved(Activity thiz) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onStateNotSaved");
            method.setAccessible(true);
            method.invoke(thiz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStop(Activity thiz) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onStop");
            method.setAccessible(true);
            method.invoke(thiz);
        } catch (Exception e) {
            Log.e("APlugin", "activity onStop fail: ", e);
        }
    }

    public static void onTitleChanged(Activity thiz, CharSequence title, int color) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onTitleChanged", CharSequence.class, int.class);
            method.setAccessible(true);
            method.invoke(thiz, title, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onUserLeaveHint(Activity thiz) {
        try {
            Class<Activity> clazz = Activity.class;
            Method method = clazz.getDeclaredMethod("onUserLeaveHint");
            method.setAccessible(true);
            method.invoke(thiz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other helpers, this searches thiz's runtime class with getMethod, which finds
     * only public methods, whether declared there or inherited. If no public match exists, the
     * NoSuchMethodException is logged under APlugin.
     */
    public static void setThemeResource(Activity thiz, int resid) {
        try {
            Class<Activity> clazz = (Class<Activity>) thiz.getClass();
            Method method = clazz.getMethod("setThemeResource", int.class);
            method.setAccessible(true);
            method.invoke(thiz, resid);
        } catch (Exception e) {
            Log.e("APlugin", "activity setThemeResource fail: ", e);
        }
    }
}
