/*
 * Reports whether floating is enabled and shows a floating window on an Activity, which reports
 * back through a DismissCallback.
 */
package ui.contract;

import android.app.Activity;

import app.plugin.MiniBaseContract;

public interface FloatingContract extends MiniBaseContract {
    boolean isFloatingEnabled();

    void showFloatingWindow(Activity activity, DismissCallback dismissCallback);
}
