/*
 * Turns a click on its view into a cancel on the wrapped ActionCallback, with null as the
 * argument, whichever view fired.
 */
package app.gaming.bridge;

import android.view.View;

import app.util.ActionCallback;

public final class SkipClickListener implements View.OnClickListener {
    public final ActionCallback callback;

    public SkipClickListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        this.callback.onCancel(null);
    }
}
