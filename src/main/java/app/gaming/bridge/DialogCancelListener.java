/*
 * Turns a dialog's cancel event into a cancel call on a ResultCallback, passing null because no
 * result exists.
 */
package app.gaming.bridge;

import android.content.DialogInterface;

import app.callback.ResultCallback;

/**
 * 对话框取消时通知回调
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final ResultCallback callback;

    public DialogCancelListener(ResultCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        callback.onCancel(null);
    }
}
