/*
 * Dialog cancel listener that runs the stored runnable on every cancel, whichever dialog was
 * cancelled.
 */
package app.gaming.launch;

import android.content.DialogInterface;

public final class RunnableCancelListener implements DialogInterface.OnCancelListener {
    public final Runnable runnable;

    public RunnableCancelListener(Runnable runnable2) {
        this.runnable = runnable2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.runnable.run();
    }
}
