/*
 * Shows the audio permission request dialog when loaded and wires its two buttons to
 * PermissionClickListeners that confirm or cancel the given callback.
 */
package app.plugin.obrevo;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.R;

import app.core.dialog.PermissionDialogs;
import app.util.ActionCallback;
import ui.contract.LoadCallback;

public final class AudioPermissionPrompt implements LoadCallback {
    public final Activity activity;

    public AudioPermissionPrompt(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(ActionCallback callback) {
        // Kind 0 confirms with TRUE and kind 1 cancels, matching PermissionClickListener's switch.
        PermissionDialogs.showRequestDialog(activity,
                R.string.common_permission_audio_title,
                R.string.common_permission_audio_request_tip,
                new PermissionClickListener(0, callback),
                new PermissionClickListener(1, callback)).show();
    }
}
