/*
 * A shared dismiss listener that ignores the event, for callers that must pass one.
 */
package app.push;

import android.content.DialogInterface;

/** Dismiss listener that does nothing. */
public final class NoOpDismissListener implements DialogInterface.OnDismissListener {
    public static final NoOpDismissListener INSTANCE = new NoOpDismissListener();

    private NoOpDismissListener() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
