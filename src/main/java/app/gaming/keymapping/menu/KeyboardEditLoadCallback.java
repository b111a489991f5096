/*
 * Mapping-list callback for KeyboardEditMenu's reset: the received list replaces the panel's items
 * through setItems(list, true).
 */
package app.gaming.keymapping.menu;

import java.util.ArrayList;

import app.gaming.keymapping.KeyMappingSelectPresenter;

public final class KeyboardEditLoadCallback implements KeyMappingSelectPresenter.MappingListCallback {
    public final KeyboardEditMenu menu;

    public KeyboardEditLoadCallback(KeyboardEditMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onMappingList(ArrayList list) {
        menu.keyboardPanel.setItems(list, true);
    }
}
