/*
 * Same dismiss handling as PushDialogDismissListener, but for a DialogBuilder: finishing the
 * PushActivity, then removing this dialog from that activity's dialogs collection.
 */
package app.push;

import android.content.DialogInterface;

import com.netease.android.cloud.push.PushActivity;

import app.ui.dialog.DialogBuilder;

public final class PushDialogDismissListenerAlt implements DialogInterface.OnDismissListener {
    public final PushActivity activity;
    public final DialogBuilder dialog;

    public PushDialogDismissListenerAlt(PushActivity activity, DialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.finish();
        this.activity.dialogs.remove(this.dialog);
    }
}
