/*
 * Turns a click on its view into a confirm on the wrapped ActionCallback, always passing
 * Boolean.TRUE whichever view was clicked.
 */
package app.gaming.bridge;

import android.view.View;

import app.util.ActionCallback;

public final class ExitClickListener implements View.OnClickListener {
    public final ActionCallback callback;

    public ExitClickListener(ActionCallback actionCallback) {
        this.callback = actionCallback;
    }

    @Override
    public final void onClick(View view) {
        this.callback.onConfirm(Boolean.TRUE);
    }
}
