/*
 * Shows a permission request dialog for audio and reports the user's answer to the ActionCallback
 * given to onLoaded. The first click listener passed to the dialog confirms with true and the
 * second cancels with null. Without an activity, the callback is confirmed at once and no dialog
 * is shown.
 */
package gaming.menu;

import android.app.Activity;
import android.view.View;

import com.netease.android.cloudgame.gaming.R;

import app.ui.dialog.CommonDialog2;
import app.core.dialog.PermissionDialogs;
import app.util.ActionCallback;
import ui.contract.LoadCallback;

/**
 * 主动请求声音权限
 */

public final class AudioPermissionRequester implements LoadCallback {
    public final Activity activity;

    public AudioPermissionRequester(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(final ActionCallback callback) {
        // With no activity there is nothing to host a dialog, so the request counts as confirmed
        // rather than being left unanswered.
        if (activity == null) {
            callback.onConfirm(true);
            return;
        }
        CommonDialog2 dialog2 = PermissionDialogs.showRequestDialog(
                activity,
                R.string.common_permission_audio_title,
                R.string.common_permission_audio_request_tip,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onConfirm(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onCancel(null);
                    }
                });
        // Both dismissal routes set here are turned off, so the user has to answer through one of
        // the two listeners above.
        dialog2.cancelable = false;
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.show();
    }
}
