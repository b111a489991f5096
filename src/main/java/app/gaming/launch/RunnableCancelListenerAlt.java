/*
 * Runs its runnable whenever a dialog is cancelled, behaving the same as RunnableCancelListener.
 */
package app.gaming.launch;

import android.content.DialogInterface;

public final class RunnableCancelListenerAlt implements DialogInterface.OnCancelListener {
    public final Runnable runnable;

    public RunnableCancelListenerAlt(Runnable runnable2) {
        this.runnable = runnable2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.runnable.run();
    }
}
