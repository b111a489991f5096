/*
 * Stateless no-op click listener singleton, used as the cancel action of SimpleKeyboardEditMenu's
 * reset prompt.
 */
package app.gaming.keymapping.menu;

import android.view.View;

public final class SilentClickListener implements View.OnClickListener {
    public static final SilentClickListener INSTANCE = new SilentClickListener();

    private SilentClickListener() {}

    @Override
    public final void onClick(View view) {
    }
}
