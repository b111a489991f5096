/*
 * Click handler whose kind picks the action taken on an ActionCallback: kind 0 confirms with TRUE,
 * and kind 1 cancels with null.
 */
package app.plugin.obrevo;

import android.view.View;

import app.util.ActionCallback;

public final class PermissionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object callback;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((ActionCallback) callback).onConfirm(Boolean.TRUE);
                break;

            case 1:
                ((ActionCallback) callback).onCancel(null);
                break;

            // Any other kind throws a NullPointerException, which is what throw null does.
            default:
                throw null;
        }
    }

    public PermissionClickListener(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
    }
}
