package com.calbetra.agileplugin.redirect;

import android.annotation.TargetApi;
import android.content.Context;

public class Fragment {

    @TargetApi(23)
    public static Context getContext(android.app.Fragment fragment) {
        if (Redirect.sInPluginMode) {
            return (Context)Redirect.invokeMethod(fragment,"_getContext");
        }
        return fragment.getContext();
    }

    /**
     * In plugin mode, whatever _getActivity yields is cast to Activity.
     */
    public static android.app.Activity getActivity(android.app.Fragment fragment) {
        if(Redirect.sInPluginMode) {
            return (android.app.Activity)Redirect.invokeMethod(fragment,"_getActivity");
        } else {
            return fragment.getActivity();
        }
    }

    public static android.content.res.Resources getResources(android.app.Fragment fragment) {
        if(Redirect.sInPluginMode) {
            return (android.content.res.Resources) Redirect.invokeMethod(fragment,"_getResources");
        } else {
            return fragment.getResources();
        }
    }

    public static String getString(android.app.Fragment fragment, int resId) {
        if(Redirect.sInPluginMode) {
            return (String) Redirect.invokeMethod(fragment,"_getString", new Object[]{resId}, new java.lang.Class<?>[]{int.class});
        } else {
            return fragment.getString(resId);
        }
    }

    /**
     * The Object[] type entry makes formatArgs travel as one array argument, matching the varargs
     * parameter of _getString.
     */
    public static String getString(android.app.Fragment fragment, int resId, Object... formatArgs) {
        if(Redirect.sInPluginMode) {
            return (String) Redirect.invokeMethod(fragment,"_getString", new Object[]{resId, formatArgs}, new java.lang.Class<?>[]{int.class, Object[].class});
        } else {
            return fragment.getString(resId, formatArgs);
        }
    }

    /**
     * As with the one-argument getString, the int.class entry pairs with the boxed resId, and the
     * result is cast to CharSequence.
     */
    public static CharSequence getText(android.app.Fragment fragment, int resId) {
        if(Redirect.sInPluginMode) {
            return (CharSequence) Redirect.invokeMethod(fragment,"_getText", new Object[]{resId}, new java.lang.Class<?>[]{int.class});
        } else {
            return fragment.getText(resId);
        }
    }
}
