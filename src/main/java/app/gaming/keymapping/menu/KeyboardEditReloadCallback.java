/*
 * Mapping-list callback used when SimpleKeyboardEditMenu discards edits: the list from cancelEdit
 * is put into the panel with setItems(list, false).
 */
package app.gaming.keymapping.menu;

import java.util.ArrayList;

import app.gaming.keymapping.KeyMappingSelectPresenter;

public final class KeyboardEditReloadCallback implements KeyMappingSelectPresenter.MappingListCallback {
    public final SimpleKeyboardEditMenu menu;

    public KeyboardEditReloadCallback(SimpleKeyboardEditMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onMappingList(ArrayList list) {
        menu.keyboardPanel.setItems(list, false);
    }
}
