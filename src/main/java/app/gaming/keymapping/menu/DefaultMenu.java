/*
 * Edits the current key layout of a KeyMappingLayout directly. It builds one KeyboardMenuView on
 * demand and routes key add, replace and remove actions to the panel. The edited flag decides
 * whether back and save first raise a QuitPrompt dialog or just leave edit mode. Saving persists
 * the panel's items, and discarding or resetting reloads them from the stored mappings.
 * KeyboardEditMenu and SimpleKeyboardEditMenu each own one instance, and use it for its menu view,
 * its edited flag and its key-editing logic.
 */
package app.gaming.keymapping.menu;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.net.KeySelectorViewStatus;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.pc.view.menu.MenuView;

import app.context.AppContextHolder;
import app.event.EventBus;
import app.event.EventBusHolder;
import app.gaming.input.keymap.KeyMappingLayout;
import app.gaming.input.keymap.KeySlotMatcher;
import app.gaming.keymapping.KeyMappingManager;
import app.gaming.keymapping.KeyMappingSelectPresenter;
import app.gaming.notify.QuitPrompt;
import app.norsavio.HalfScreenOverlay;
import app.norsavio.KeyItemView;
import app.norsavio.MappableView;
import gaming.menu.KeySelectorView;
import gaming.util.GamingUtil;

import java.util.ArrayList;

/**
 * 默认键盘菜单 — 直接编辑当前按键布局。
 */
public final class DefaultMenu extends BaseMenu implements KeyboardMenuView.Delegate {
    /**
     * Set by markEdited or setEdited; read here by onBackPressed and onSaveClick, and by the
     * wrapper menus through defaultMenu.edited.
     */
    public boolean edited = false;

    @NonNull
    public final KeyMappingLayout keyboardPanel;
    /**
     * Null until ensureMenuView runs with macroMode true; after that it is created only once and
     * then reused.
     */
    @Nullable
    public KeyboardMenuView menuView;

    public DefaultMenu(@NonNull KeyMappingLayout keyboardPanel) {
        this.keyboardPanel = keyboardPanel;
    }


    @Override
    public void onKeyMappingChanged(@NonNull KeyMappingItem item, String oldKeyText) {
        KeySlotMatcher matcher = keyboardPanel.nameGenerator;
        if (item.type() == 15) {
            // 释放旧名称占用的序号，并标记新序号为已占用
            matcher.release(matcher.parseSlotIndex(oldKeyText));
            int index = matcher.getSlotIndex(item);
            if (index >= 1 && index <= 99) {
                matcher.slots[index - 1] = true;
            }
        }
    }

    @Override
    public void showKeySelector(View view) {
        KeyMappingLayout panel = keyboardPanel;
        KeyItemView keyView = (KeyItemView) view;
        KeyMappingItem item = keyView.get();
        String keyName = GamingUtil.getKeyName(item);
        String title = AppContextHolder.getContext().getString(R.string.gaming_virtual_setting_title_replace, keyName);
        String[] highlights = {keyName};
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        for (int i = 0; i < highlights.length; i++) {
            String highlight = highlights[i];
            // An empty key name is skipped, so the title is shown without a highlight.
            if (!TextUtils.isEmpty(highlight)) {
                GamingUtil.highlight(0, builder, title, 0, highlight);
            }
        }
        // The lambda captures the tapped view and its original item, so the replacement targets
        // the key that was tapped even if the selection changes later.
        KeySelectorView.openWithItem(key -> panel.replaceItem(view, keyView, key, item), panel.selectorStatus, builder, item.isCombine(), item);
    }

    @Override
    public void dispatchClick(View anchorView) {
        keyboardPanel.removeKeyMapping(anchorView);
    }


    @Override
    public boolean canHandle(boolean macroMode) {
        HalfScreenOverlay delegate = keyboardPanel.halfScreenDelegate;
        if (delegate == null) return true;
        for (MappableView item : delegate.halfScreenControls) {
            KeyMappingItem data = item.get();
            if (data != null && ((macroMode && data.isLeftHalfScreen()) || (!macroMode && data.isRightHalfScreen())))
                return false;
        }
        return true;
    }

    @Override
    public final void changeLayout(boolean isLandscape) {
        // Opens the selector in add mode; each key picked there is appended to the panel through
        // addKeyMapping.
        KeySelectorView.open(item -> keyboardPanel.addKeyMapping(item), keyboardPanel.selectorStatus, isLandscape);
    }

    @Override
    public void showIn(FrameLayout layout, boolean macroMode) {
        // Registers this menu as the view's delegate, with multi-plan off.
        ensureMenuView(layout, macroMode, this, false);
    }

    /**
     * The delegate and multiPlan values take effect only on the call that creates the view; later
     * calls only change its visibility and clear its anchor.
     */
    public void ensureMenuView(FrameLayout layout, boolean macroMode, KeyboardMenuView.Delegate delegate, boolean multiPlan) {
        if (macroMode && menuView == null) {
            // 优先挂到祖父布局中的 MenuView 上，找不到时挂到 layout 本身
            ViewGroup container = layout;
            // Walks up two levels. The first MenuView among the grandparent's children becomes the
            // container; if none is found, the view goes into layout itself.
            if (layout.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) layout.getParent();
                if (parent.getParent() instanceof ViewGroup) {
                    ViewGroup grandParent = (ViewGroup) parent.getParent();
                    for (int i = 0; i < grandParent.getChildCount(); i++) {
                        View child = grandParent.getChildAt(i);
                        if (child instanceof MenuView) {
                            container = (ViewGroup) child;
                            break;
                        }
                    }
                }
            }
            menuView = new KeyboardMenuView(layout.getContext());
            menuView.setDelegate(delegate);
            menuView.setMultiPlan(multiPlan);
            menuView.setKeyboardType(keyboardPanel.keyBoardType);
            // Index 0 puts the menu beneath the container's other children in drawing order.
            container.addView(menuView, 0);
        }
        if (menuView != null) {
            // Visibility follows macroMode on every call, so a call with false hides a view made
            // earlier.
            menuView.setVisibility(macroMode ? View.VISIBLE : View.GONE);
        }
        if (menuView != null) {
            menuView.setAnchor(null);
        }
    }

    @Override
    public boolean handleShow(boolean isLandscape) {
        if (!isLandscape && menuView != null) {
            menuView.setAnchor(null);
        }
        return false;
    }

    @Override
    public void markEdited() {
        edited = true;
    }

    @Override
    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    @Override
    public void updateAnchor(@Nullable View anchor) {
        if (menuView != null) {
            menuView.setAnchor(anchor);
        }
    }

    @Override
    public void onReset() {
        // Cancel does nothing. On confirm, the mapping list is fetched again and put into the
        // panel with setItems(list, true).
        new QuitPrompt.QuitOptions(AppContextHolder.getContext().getString(R.string.gaming_virtual_setting_reset_default), AppContextHolder.getContext().getString(R.string.gaming_quit_sure), "", AppContextHolder.getContext().getString(R.string.gaming_quit_cancel),
                view -> keyboardPanel.getKeyMapping().fetchKeyMappingList(list -> keyboardPanel.setItems(list, true), false),
                EmptyClickListener.INSTANCE).enqueue();
    }

    /**
     * Used as the give-out action of the back prompt: it reloads the stored list into the panel
     * and leaves edit mode. Nothing is reloaded while presenter.request is null, but the tap event
     * is posted in every case.
     */
    public void onSelectorOpen(View view) {
        KeyMappingSelectPresenter presenter = keyboardPanel.getKeyMapping();
        KeyMappingSelectPresenter.MappingListCallback impl = this::applyKeyList;
        if (presenter.request != null) {
            if (presenter.isCloudPc) {
                // Cloud PC mappings come from the remote store and reach applyKeyList through the
                // callback.
                presenter.getRemoteStore().loadSelectedKeys(presenter.viewStatus, presenter.request, impl);
            } else {
                KeyMappingManager manager = presenter.getLocalStore();
                KeySelectorViewStatus status = presenter.viewStatus;
                ArrayList<KeyMappingItem> list = new ArrayList<>();
                KeyMappingResponse.AllKeyMappingResponse rsp = manager.allMappings;
                if (rsp != null) {
                    // When a default mapping exists, the selected-or-user group for the current
                    // mode is used; otherwise only the user group.
                    KeyMappingResponse group = manager.hasDefaultMapping(rsp) ? rsp.getSelectedOrUser(KeySelectorViewStatus.KEYBOARD.equals(status)) : rsp.getUser();
                    // Keyboard mode takes a copy of the key array, any other status takes a copy
                    // of the joypad array, and a missing group gives an empty list.
                    list = (group == null) ? new ArrayList<>() : KeySelectorViewStatus.KEYBOARD.equals(status) ? group.cloneKeyArray() : group.cloneJoyPadArray();
                }
                applyKeyList(list);
            }
        }
        EventBusHolder.bus.post(new BallView.TapEvent(true));
    }

    @Override
    public void onBackPressed() {
        if (edited) {
            EventBusHolder.bus.post(new QuitPrompt.QuitOptions(AppContextHolder.getContext().getString(R.string.gaming_keyboard_edit_title_save), AppContextHolder.getContext().getString(R.string.gaming_keyboard_edit_save), "", AppContextHolder.getContext().getString(R.string.gaming_keyboard_edit_giveout), view -> saveAndExit(), this::onSelectorOpen));
        } else {
            keyboardPanel.setEditMode(false);
        }
    }

    @Override
    public void onSaveClick() {
        // With edits, a confirmation prompt is posted; its cancel does nothing. Without edits, it
        // only leaves edit mode.
        if (edited) {
            EventBus bus = EventBusHolder.bus;
            QuitPrompt.QuitOptions saveAndBack = new QuitPrompt.QuitOptions(AppContextHolder.getContext().getString(R.string.gaming_virtual_setting_save_and_back), AppContextHolder.getContext().getString(R.string.gaming_virtual_setting_save), "", AppContextHolder.getContext().getString(R.string.gaming_quit_cancel),
                    view -> saveAndExit(), EmptyClickListener.INSTANCE);
            bus.post(saveAndBack);
        } else {
            keyboardPanel.setEditMode(false);
        }
    }

    public void applyKeyList(ArrayList<KeyMappingItem> incomingList) {
        keyboardPanel.setItems(incomingList, false);
        keyboardPanel.setEditMode(false);
    }

    /**
     * Passes the panel's live item list with no callback, then leaves edit mode without waiting
     * for the save to finish.
     */
    public void saveAndExit() {
        keyboardPanel.getKeyMapping().saveKeyMappings(keyboardPanel.keyMappingItems, null);
        keyboardPanel.setEditMode(false);
    }
}
