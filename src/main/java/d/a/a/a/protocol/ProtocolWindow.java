/*
 * Implements the floating-window contract as a blocking consent dialog on the given activity.
 * isFloatingEnabled reports the window as always available, and onRegistered only logs.
 */
package d.a.a.a.protocol;

import android.app.Activity;
import android.app.AlertDialog;

import com.netease.ohminicgos.R;

import app.log.Logger;
import ui.contract.DismissCallback;
import ui.contract.FloatingContract;

/**
 * The consent window shown before the user has agreed: "Agree" hands over to the caller's
 * callback, "Exit" closes the screen.
 */
public final class ProtocolWindow implements FloatingContract {
    private static final String TAG = "ProtocolWindow";

    public void onRegistered() {
        Logger.info(TAG, "registered");
    }

    @Override
    public boolean isFloatingEnabled() {
        return true;
    }

    @Override
    public void showFloatingWindow(Activity activity, DismissCallback dismissCallback) {
        // A dialog needs a live activity window, so nothing is shown for a null or finishing
        // activity, and the callback is not run in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is not cancelable, so back presses and outside touches leave it open; the
        // user has to pick Agree or Exit.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.plugins_protocol_title)
                .setMessage(R.string.plugins_protocol_message)
                .setCancelable(false)
                .setPositiveButton(R.string.plugins_protocol_agree, (dialog, which) -> {
                    dialog.dismiss();
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                })
                .setNegativeButton(R.string.plugins_protocol_exit, (dialog, which) -> {
                    dialog.dismiss();
                    activity.finish();
                })
                .show();
    }
}
