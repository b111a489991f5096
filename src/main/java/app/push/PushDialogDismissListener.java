/*
 * When its dialog is dismissed, finishes the owning PushActivity and drops that dialog from the
 * activity's dialogs collection, so the activity stops holding it.
 */
package app.push;

import android.content.DialogInterface;

import com.netease.android.cloud.push.PushActivity;

import app.ui.dialog.CommonDialog2;

public final class PushDialogDismissListener implements DialogInterface.OnDismissListener {
    public final PushActivity activity;
    public final CommonDialog2 dialog;

    public PushDialogDismissListener(PushActivity activity, CommonDialog2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.finish();
        this.activity.dialogs.remove(this.dialog);
    }
}
