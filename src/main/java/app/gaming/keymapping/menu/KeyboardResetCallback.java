/*
 * Mapping-list callback for SimpleKeyboardEditMenu's reset: the fetched list replaces the panel's
 * items with setItems(list, true).
 */
package app.gaming.keymapping.menu;

import java.util.ArrayList;

import app.gaming.keymapping.KeyMappingSelectPresenter;

public final class KeyboardResetCallback implements KeyMappingSelectPresenter.MappingListCallback {
    public final SimpleKeyboardEditMenu menu;

    public KeyboardResetCallback(SimpleKeyboardEditMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onMappingList(ArrayList list) {
        menu.keyboardPanel.setItems(list, true);
    }
}
