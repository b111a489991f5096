/*
 * Runs whenever the queue-success dialog is dismissed, by either button or by the countdown
 * running out. It stops the QueueTask, finishes the PushActivity and drops the dialog from the
 * activity's dialogs list.
 */
package app.push;

import android.content.DialogInterface;

import com.netease.android.cloud.push.PushActivity;

import app.ui.dialog.CommonDialog2;

/** Closing the queue-success dialog stops its countdown and finishes the activity. */
public final class QueueDismissListener implements DialogInterface.OnDismissListener {
    public final PushActivity activity;
    public final QueueTask task;
    public final CommonDialog2 dialog;

    public QueueDismissListener(PushActivity activity, QueueTask task, CommonDialog2 dialog) {
        this.activity = activity;
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Cancelling marks the task and removes its queued tick, so run returns without touching
        // this dialog again.
        task.cancel();
        activity.finish();
        activity.dialogs.remove(dialog);
    }
}
