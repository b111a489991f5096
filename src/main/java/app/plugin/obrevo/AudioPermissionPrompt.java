package app.plugin.obrevo;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.R;

import app.callback.ActionCallback;
import app.dialog.common.PermissionDialogs;
import ui.contract.LoadCallback;

public final class AudioPermissionPrompt implements LoadCallback {
    public final Activity activity;

    public AudioPermissionPrompt(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(ActionCallback callback) {
        // The first listener reports acceptance and the second reports denial, both to the same
        // callback.
        PermissionDialogs.dialogs.createPermissionDialog(activity,
                R.string.common_permission_audio_title,
                R.string.common_permission_audio_request_tip,
                new PermissionClickListener(0, callback),
                new PermissionClickListener(1, callback)).show();
    }
}
