/*
 * Drives a dialog that is shown on an Activity with an ActionCallback, can be cancelled or
 * dismissed, and takes error and info messages.
 */
package ui.contract;

import android.app.Activity;

public interface DialogController {

    void cancel();

    void dismiss();

    void reportError(String message);

    void reportInfo(String message);

    void show(Activity activity, ActionCallback actionCallback);

    void showDialog(boolean cancelable, Runnable runnable);
}
