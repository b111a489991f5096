/*
 * Edits key mappings through the simple plan selector every time the panel is shown in landscape.
 * Key editing, the menu view (created with multi-plan on) and the edited flag are all delegated to
 * an owned DefaultMenu. Back always asks whether to save, whether or not anything was edited.
 * Discarding cancels the edit and returns to the selector, while saving hands the panel's items to
 * PlanSelectorView.save.
 */
package app.gaming.keymapping.menu;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.context.AppContextHolder;
import app.gaming.input.keymap.KeyMappingLayout;
import app.gaming.keymapping.KeyMappingSelectPresenter;
import app.gaming.notify.QuitPrompt;
import gaming.mobile.util.DimensionUtils;
import gaming.menu.PlanSelectorView;

import java.util.ArrayList;

/**
 * 键盘编辑模式菜单 — 始终走方案选择流程。
 */
public final class SimpleKeyboardEditMenu extends BaseMenu implements KeyboardMenuView.Delegate {
    @NonNull
    public final KeyMappingLayout keyboardPanel;
    @NonNull
    public final DefaultMenu      defaultMenu;

    /**
     * Same plan-selector callbacks as KeyboardEditMenu's, except that closing reopens the simple
     * selector through showSimple.
     */
    public final PlanSelectorView.Listener editListener = new PlanSelectorView.Listener() {
        @Override
        public void onClose() {
            keyboardPanel.setEditMode(false);
            PlanSelectorView.showSimple(this, keyboardPanel.selectorStatus);
        }

        @Override
        public void onCreate() {
            keyboardPanel.setItems(new ArrayList<>(), false);
            keyboardPanel.setEditMode(true);
        }

        @Override
        public void onPlanSelected(String planId) {
            keyboardPanel.getKeyMapping().selectKeyMapping(planId);
            DimensionUtils.keyMappingCached = false;
        }

        @Override
        public void onPlanChanged(String displayName) {
            keyboardPanel.setEditMode(true);
        }

        @Override
        public void onDismiss() {
            keyboardPanel.setEditMode(false);
        }
    };

    public SimpleKeyboardEditMenu(@NonNull KeyMappingLayout keyboardPanel) {
        this.keyboardPanel = keyboardPanel;
        this.defaultMenu = new DefaultMenu(keyboardPanel);
    }

    @Override
    public void onKeyMappingChanged(@NonNull KeyMappingItem item, String oldKey) {
        defaultMenu.onKeyMappingChanged(item, oldKey);
    }

    @Override
    public void showKeySelector(View view) {
        defaultMenu.showKeySelector(view);
    }

    @Override
    public void changeLayout(boolean isLandscape) {
        defaultMenu.changeLayout(isLandscape);
    }

    @Override
    public void dispatchClick(View view) {
        defaultMenu.keyboardPanel.removeKeyMapping(view);
    }

    @Override
    public boolean canHandle(boolean macroMode) {
        return defaultMenu.canHandle(macroMode);
    }

    @Override
    public void showIn(FrameLayout layout, boolean macroMode) {
        // Multi-plan is always on for this menu's view.
        defaultMenu.ensureMenuView(layout, macroMode, this, true);
    }

    @Override
    public boolean handleShow(boolean isLandscape) {
        if (isLandscape) {
            if (!keyboardPanel.needsReload) {
                keyboardPanel.needsReload = true;
                KeyMappingSelectPresenter keyMapping = keyboardPanel.getKeyMapping();
                DimensionUtils.keyMappingCached = false;
                RuntimeRequest request = keyMapping.request;
            }
            PlanSelectorView.showSimple(editListener, keyboardPanel.selectorStatus);
            return true;
        }
        return false;
    }

    @Override
    public void setEdited(boolean edited) {
        defaultMenu.setEdited(edited);
    }

    @Override
    public void updateAnchor(@Nullable View view) {
        defaultMenu.updateAnchor(view);
    }

    @Override
    public void markEdited() {
        defaultMenu.markEdited();
    }

    @Override
    public void onBackPressed() {
        QuitPrompt.QuitOptions options = new QuitPrompt.QuitOptions(AppContextHolder.getContext().getString(R.string.gaming_keyboard_edit_title_quit), null);
        String notSaveText = AppContextHolder.getContext().getString(R.string.gaming_keyboard_edit_not_save);
        View.OnClickListener discardListener = view -> {
            // cancelEdit reloads the panel through KeyboardEditReloadCallback, and onClose runs
            // right away without waiting for that reload.
            keyboardPanel.getKeyMapping().cancelEdit(new KeyboardEditReloadCallback(SimpleKeyboardEditMenu.this));
            editListener.onClose();
        };
        options.cancelText = notSaveText;
        options.cancelListener = discardListener;
        String saveText = AppContextHolder.getContext().getString(R.string.gaming_keyboard_edit_save);
        View.OnClickListener saveListener = view -> PlanSelectorView.save(editListener, keyboardPanel.selectorStatus, keyboardPanel.keyMappingItems);
        options.sureText = saveText;
        options.sureListener = saveListener;
        options.enqueue();
    }

    @Override
    public void onReset() {
        // On confirm, the mapping list is fetched again and put into the panel with setItems(list,
        // true); cancel does nothing.
        new QuitPrompt.QuitOptions(AppContextHolder.getContext().getString(R.string.gaming_keyboard_edit_reset), AppContextHolder.getContext().getString(R.string.gaming_quit_sure), "", AppContextHolder.getContext().getString(R.string.gaming_quit_cancel),
                view -> keyboardPanel.getKeyMapping().fetchKeyMappingList(new KeyboardResetCallback(SimpleKeyboardEditMenu.this), false),
                SilentClickListener.INSTANCE)
                .enqueue();
    }

    @Override
    public void onSaveClick() {
        PlanSelectorView.save(editListener, keyboardPanel.selectorStatus, keyboardPanel.keyMappingItems);
    }
}
