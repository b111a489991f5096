/*
 * Turns a click on its view into a confirm on the wrapped ActionCallback, always passing
 * Boolean.TRUE whichever view was clicked.
 */
package app.gaming.bridge;

import android.view.View;

import app.util.ActionCallback;

public final class RetryClickListener implements View.OnClickListener {
    public final ActionCallback callback;

    public RetryClickListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        this.callback.onConfirm(Boolean.TRUE);
    }
}
