package com.calbetra.agileplugin.redirect;

import android.annotation.TargetApi;
import android.content.Context;

public class DialogFragment {

    @TargetApi(23)
    public static Context getContext(android.app.DialogFragment dialogFragment) {
        if (Redirect.sInPluginMode) {
            return (Context)Redirect.invokeMethod(dialogFragment,"_getContext");
        }
        return dialogFragment.getContext();
    }

    /**
     * Getters without parameters use the invokeMethod form that takes only the target and the
     * name.
     */
    public static android.app.Activity getActivity(android.app.DialogFragment dialogFragment) {
        if(Redirect.sInPluginMode) {
            return (android.app.Activity)Redirect.invokeMethod(dialogFragment,"_getActivity");
        } else {
            return dialogFragment.getActivity();
        }
    }

    public static android.content.res.Resources getResources(android.app.DialogFragment dialogFragment) {
        if(Redirect.sInPluginMode) {
            return (android.content.res.Resources) Redirect.invokeMethod(dialogFragment,"_getResources");
        } else {
            return dialogFragment.getResources();
        }
    }

    /**
     * resId is boxed into the argument array and described as int.class, so the
     * primitive-parameter form is the one meant.
     */
    public static String getString(android.app.DialogFragment dialogFragment, int resId) {
        if(Redirect.sInPluginMode) {
            return (String) Redirect.invokeMethod(dialogFragment,"_getString", new Object[]{resId}, new java.lang.Class<?>[]{int.class});
        } else {
            return dialogFragment.getString(resId);
        }
    }

    /**
     * formatArgs is passed as a single Object[] element with type Object[].class, so it reaches
     * _getString as the varargs array rather than being spread into separate arguments.
     */
    public static String getString(android.app.DialogFragment dialogFragment, int resId, Object... formatArgs) {
        if(Redirect.sInPluginMode) {
            return (String) Redirect.invokeMethod(dialogFragment,"_getString", new Object[]{resId, formatArgs}, new java.lang.Class<?>[]{int.class, Object[].class});
        } else {
            return dialogFragment.getString(resId, formatArgs);
        }
    }

    public static CharSequence getText(android.app.DialogFragment dialogFragment, int resId) {
        if(Redirect.sInPluginMode) {
            return (CharSequence) Redirect.invokeMethod(dialogFragment,"_getText", new Object[]{resId}, new java.lang.Class<?>[]{int.class});
        } else {
            return dialogFragment.getText(resId);
        }
    }
}
