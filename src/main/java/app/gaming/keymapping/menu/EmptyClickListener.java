/*
 * Stateless no-op click listener singleton, used as the cancel action of confirmation prompts.
 */
package app.gaming.keymapping.menu;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    private EmptyClickListener() {}

    @Override
    public final void onClick(View view) {
    }
}
