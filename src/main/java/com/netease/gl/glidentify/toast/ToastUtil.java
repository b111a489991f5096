/*
 * Shows short toasts, from plain text or a string resource, and does nothing when no context is
 * given.
 */
package com.netease.gl.glidentify.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the identity screens.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            // Resolves the resource through the same context, then shows it through the text
            // overload.
            showToast(context, context.getString(resId));
        }
    }
}
