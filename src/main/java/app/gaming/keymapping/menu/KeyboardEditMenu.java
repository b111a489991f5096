/*
 * Edits key mappings through a plan selector when key plans exist, and otherwise falls back to
 * plain DefaultMenu behaviour. handleShow works out whether plans exist (always for cloud PC,
 * otherwise when the local store has a default mapping) and stores the answer in hasKeyMapping.
 * That stored value decides how back, reset and save behave, so handleShow must run before them.
 * Key editing, the menu view and the edited flag are all delegated to an owned DefaultMenu. Saving
 * goes through confirmSave, which asks before replacing a plan, and then through saveAndQuit,
 * which returns to the plan selector.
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
import app.event.EventBusHolder;
import app.gaming.input.keymap.KeyMappingLayout;
import app.gaming.keymapping.KeyMappingManager;
import app.gaming.keymapping.KeyMappingSelectPresenter;
import app.gaming.notify.QuitPrompt;
import gaming.mobile.util.DimensionUtils;
import gaming.menu.PlanSelectorView;

import java.util.ArrayList;

/**
 * 键盘编辑模式菜单 — 存在按键方案时走方案选择流程，否则交由 DefaultMenu 处理。
 */
public final class KeyboardEditMenu extends BaseMenu implements KeyboardMenuView.Delegate {
    @NonNull
    public final KeyMappingLayout keyboardPanel;
    @NonNull
    public final DefaultMenu      defaultMenu;
    /**
     * False until handleShow first runs; after that it holds the result of the most recent call,
     * whether that call was in landscape or portrait.
     */
    public       boolean          hasKeyMapping;

    /**
     * Receives PlanSelectorView events: closing the editor leaves edit mode and reopens the plan
     * list, creating a plan starts edit mode with an empty layout, and choosing a plan selects it.
     */
    public final PlanSelectorView.Listener editListener = new PlanSelectorView.Listener() {
        @Override
        public void onClose() {
            keyboardPanel.setEditMode(false);
            // Passing this listener again means the selector keeps reporting here each time it
            // reopens.
            PlanSelectorView.show(this, keyboardPanel.selectorStatus);
        }

        @Override
        public void onCreate() {
            keyboardPanel.setItems(new ArrayList<>(), false);
            keyboardPanel.setEditMode(true);
        }

        @Override
        public void onPlanSelected(@Nullable String planId) {
            keyboardPanel.getKeyMapping().selectKeyMapping(planId);
            // Cleared after every plan selection, the same as on each path below that returns to
            // the plan list.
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

    public KeyboardEditMenu(@NonNull KeyMappingLayout keyboardPanel) {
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
    public void dispatchClick(View view) {
        // defaultMenu shares this panel, since the constructor passes the same panel to it.
        defaultMenu.keyboardPanel.removeKeyMapping(view);
    }


    @Override
    public boolean canHandle(boolean macroMode) {
        return defaultMenu.canHandle(macroMode);
    }

    @Override
    public void showIn(FrameLayout layout, boolean macroMode) {
        // The menu view is created by defaultMenu, but its events come back to this class.
        // multiPlan takes the value of hasKeyMapping at the moment the view is created.
        defaultMenu.ensureMenuView(layout, macroMode, this, hasKeyMapping);
    }

    @Override
    public boolean handleShow(boolean isLandscape) {
        KeyMappingSelectPresenter keyMapping = keyboardPanel.getKeyMapping();
        boolean hasMapping;
        if (keyMapping.isCloudPc) {
            hasMapping = true;
        } else {
            KeyMappingManager manager = keyMapping.getLocalStore();
            hasMapping = manager.hasDefaultMapping(manager.allMappings);
        }
        hasKeyMapping = hasMapping;
        if (isLandscape && hasMapping) {
            // needsReload is set true here and nothing in this class resets it, so this block runs
            // at most once per panel.
            if (!keyboardPanel.needsReload) {
                keyboardPanel.needsReload = true;
                KeyMappingSelectPresenter presenter = keyboardPanel.getKeyMapping();
                DimensionUtils.keyMappingCached = false;
                RuntimeRequest request = presenter.request;
            }
            PlanSelectorView.show(editListener, keyboardPanel.selectorStatus);
            return true;
        }
        KeyboardMenuView menuView = defaultMenu.menuView;
        if (menuView != null && !isLandscape) {
            menuView.setAnchor(null);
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
    public void changeLayout(boolean isLandscape) {
        defaultMenu.changeLayout(isLandscape);
    }

    @Override
    public void onBackPressed() {
        if (hasKeyMapping) {
            if (defaultMenu.edited) {
                // The prompt is built with only a title, then its button texts and listeners are
                // filled in before enqueue.
                QuitPrompt.QuitOptions options = new QuitPrompt.QuitOptions(AppContextHolder.getContext().getString(R.string.gaming_keyboard_edit_title_quit), null);
                String notSaveText = AppContextHolder.getContext().getString(R.string.gaming_keyboard_edit_not_save);
                View.OnClickListener discardListener = this::onDiscard;
                options.cancelText = notSaveText;
                options.cancelListener = discardListener;
                String saveText = AppContextHolder.getContext().getString(R.string.gaming_keyboard_edit_save);
                View.OnClickListener saveListener = view -> confirmSave();
                options.sureText = saveText;
                options.sureListener = saveListener;
                options.enqueue();
            } else {
                KeyMappingSelectPresenter keyMapping = keyboardPanel.getKeyMapping();
                DimensionUtils.keyMappingCached = false;
                RuntimeRequest request = keyMapping.request;
                editListener.onClose();
            }
        } else {
            defaultMenu.onBackPressed();
        }
    }

    /**
     * Drops the edits by returning to the plan selector without saving.
     */
    public void onDiscard(View view) {
        KeyMappingSelectPresenter keyMapping = keyboardPanel.getKeyMapping();
        DimensionUtils.keyMappingCached = false;
        RuntimeRequest request = keyMapping.request;
        editListener.onClose();
    }

    @Override
    public void onReset() {
        if (hasKeyMapping) {
            new QuitPrompt.QuitOptions(AppContextHolder.getContext().getString(R.string.gaming_keyboard_edit_reset), AppContextHolder.getContext().getString(R.string.gaming_quit_sure), "", AppContextHolder.getContext().getString(R.string.gaming_quit_cancel),
                    view -> {
                        if (keyboardPanel.getKeyMapping().getSelectedType() == 1) {
                            // Marking the layout edited first means a later back or save will ask
                            // about saving the reset layout.
                            markEdited();
                            keyboardPanel.getKeyMapping().fetchKeyMappingList(new KeyboardEditLoadCallback(this), false);
                        } else {
                            keyboardPanel.getKeyMapping().cancelEdit(new KeyboardEditLoadCallback(this));
                        }
                    }, EmptyClickListener.INSTANCE).enqueue();
        } else {
            defaultMenu.onReset();
        }
    }

    @Override
    public void onSaveClick() {
        if (hasKeyMapping) {
            if (defaultMenu.edited) {
                confirmSave();
            } else {
                editListener.onClose();
            }
        } else {
            defaultMenu.onSaveClick();
        }
    }

    public final void confirmSave() {
        // When the selected type is 0, the user must confirm the save-and-replace prompt; for any
        // other type the save runs at once.
        boolean isNeedReplace = keyboardPanel.getKeyMapping().getSelectedType() == 0;
        if (isNeedReplace) {
            EventBusHolder.bus.post(new QuitPrompt.QuitOptions(AppContextHolder.getContext().getString(R.string.gaming_virtual_setting_save_and_replace), AppContextHolder.getContext().getString(R.string.gaming_virtual_setting_save), "", AppContextHolder.getContext().getString(R.string.gaming_quit_cancel),
                    view -> saveAndQuit(), EmptyClickListener.INSTANCE));
        } else {
            saveAndQuit();
        }
    }

    public final void saveAndQuit() {
        KeyMappingSelectPresenter keyMapping = keyboardPanel.getKeyMapping();
        // When the save reports back, the plan id it returns is selected and the plan selector is
        // shown again.
        keyMapping.saveKeyMappings(keyboardPanel.keyMappingItems, (response, s) -> {
            keyMapping.selectKeyMapping(s);
            PlanSelectorView.show(editListener, keyboardPanel.selectorStatus);
        });

        // These run straight after the save request, without waiting for its callback.
        keyboardPanel.setEditMode(false);
        PlanSelectorView.show(editListener, keyboardPanel.selectorStatus);
    }
}
