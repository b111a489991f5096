/*
 * Full-screen display and editing layer for one key mapping type. It holds KeyMappingItem data in
 * keyMappingItems alongside the KeyItemView children built from those items. Settings, reload and
 * show-or-hide events arrive through the event bus while the view is attached; the settings event
 * shows the layer for its own keyboard type, binds the presenter, creates the edit menu and calls
 * setEditMode. The first setEditMode fetches the plan's keys into setItems, and later calls switch
 * the children, mouse lock and half-screen overlay between edit and play. Combine keys get
 * numbered names from a slot table in nameGenerator, which addKeyMapping, removeKeyMapping and
 * setItems keep in step.
 */
package app.gaming.input.keymap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.event.EventBus;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.keymapping.KeyMappingSelectPresenter;
import app.gaming.keymapping.menu.BaseMenu;
import app.gaming.keymapping.menu.KeyboardEditMenu;
import app.gaming.keymapping.menu.SimpleKeyboardEditMenu;
import d.a.a.a.a.streamconfig.InputConfig;
import d.a.a.a.a.streamconfig.InputSettingsHolder;
import gaming.mobile.util.DimensionUtils;
import app.norsavio.HalfScreenOverlay;
import app.norsavio.HalfScreenProvider;
import app.norsavio.KeyItemView;
import app.norsavio.KeyVisibilityListener;
import app.norsavio.KeyViewMarker;
import app.norsavio.ShowAllKeysView;

import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeySelectorViewStatus;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import gaming.util.GamingUtil;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("ViewConstructor")
public final class KeyMappingLayout extends FrameLayout implements HalfScreenProvider {
    public final KeyBoardType keyBoardType;
    public final KeySelectorViewStatus selectorStatus;
    public ArrayList<KeyMappingItem> keyMappingItems = new ArrayList();
    @Nullable
    public BaseMenu stateListener = null;
    @Nullable
    public HalfScreenOverlay halfScreenDelegate;
    @Nullable
    public InputConfig keyBoardState = null;
    /**
     * Last alpha accepted by setAlpha; it sets the play-mode opacity before the 0.68/0.32 mapping
     * is applied.
     */
    public float baseAlpha = 1f;
    /**
     * Stays false until the first setEditMode call or reload event. While it is false, setEditMode
     * fetches the key list instead of updating the existing children.
     */
    public boolean needsReload = false;
    public boolean keyNameVisible = true;
    public final KeySlotMatcher nameGenerator = new KeySlotMatcher(ExtFunctionsKt.getString(R.string.gaming_key_selector_btn_combine));
    public final KeyDistanceCalculator nearestKeyFinder = new KeyDistanceCalculator(this);
    @Nullable
    public MouseTouchLayout mouseView;

    @SuppressLint("ClickableViewAccessibility")
    public KeyMappingLayout(@NonNull ViewGroup viewGroup, KeyBoardType type) {
        super(viewGroup.getContext());
        setBackgroundResource(R.drawable.gaming_hardware_bg);
        setClipChildren(false);
        keyBoardType = type;
        // KEY_MOUSE gets the KEYBOARD selector status and every other type gets GAME_PAD; the
        // settings event passes this value to the presenter.
        selectorStatus = KeyBoardType.KEY_MOUSE.equals(type) ? KeySelectorViewStatus.KEYBOARD : KeySelectorViewStatus.GAME_PAD;
        // -1 fills the parent in both directions, so this layer and the mouse view below both
        // cover the whole parent.
        viewGroup.addView(this, new LayoutParams(-1, -1));
        mouseView = new MouseTouchLayout(viewGroup.getContext());
        mouseView.setBackgroundResource(R.drawable.gaming_hardware_bg);
        // This is the edit-mode touch listener: a touch down clears the menu's anchor, and every
        // touch is consumed.
        mouseView.mouseTouchListener = (v, e) -> {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (stateListener != null) {
                    stateListener.updateAnchor(null);
                }
            }
            return true;
        };

        addView(mouseView, new LayoutParams(-1, -1));
        // Without this, getChildDrawingOrder below would not be consulted.
        setChildrenDrawingOrderEnabled(true);
        halfScreenDelegate = new HalfScreenOverlay(this);
    }

    /**
     * A null item returns null and changes nothing. Otherwise the item is recorded and marked
     * locally added, and the view built for it is returned.
     */
    public KeyItemView addKeyMapping(KeyMappingItem keyMappingItem) {
        if (keyMappingItem == null) return null;
        keyMappingItems.add(keyMappingItem);
        keyMappingItem.setLocalStateAdd();

        if (GamingUtil.isCombineKey(keyMappingItem)) {
            KeySlotMatcher generator = nameGenerator;
            // A combine key without a name takes the next free slot number (1..99)
            if (keyMappingItem.type() == 15 && TextUtils.isEmpty(keyMappingItem.display)) {
                // The scan starts at firstFreeSlot and moves it forward past taken slots. The slot
                // it settles on becomes taken, but firstFreeSlot stays on it, so the next call
                // steps past it. Example: slots 0 and 1 taken and firstFreeSlot 0 give slot 2 and
                // the name prefix plus 3. Reaching 99 falls back to slot 98, name 99, whether or
                // not that slot is taken.
                int slot;
                while (true) {
                    slot = generator.firstFreeSlot;
                    if (slot >= 99) {
                        slot = 98;
                        break;
                    }
                    if (!generator.slots[slot]) {
                        break;
                    }
                    slot++;
                    generator.firstFreeSlot = slot;
                }
                generator.slots[slot] = true;
                keyMappingItem.display = generator.prefix + (slot + 1);
            }
        }

        KeyItemView keyView = GamingUtil.createKeyView(this, keyMappingItem, true, keyNameVisible, this);
        if (keyView instanceof View) {
            onChildAdded((View) keyView);
        }
        return keyView;
    }

    /**
     * oldView is first updated in place with newItem.copy(oldItem). If it refuses, newView is
     * removed and a fresh view is built for newItem. Either way the resulting view is moved to
     * newItem's position, and the menu is marked edited.
     */
    public void replaceItem(View newView, KeyItemView oldView, KeyMappingItem newItem, KeyMappingItem oldItem) {
        Object oldViewRef = newView;
        if (stateListener != null) {
            stateListener.setEdited(true);
        }
        if (!oldView.updateItem(newItem.copy(oldItem))) {
            removeView(newView);
            oldViewRef = GamingUtil.createKeyView(this, newItem, true, keyNameVisible, this);
        }
        GamingUtil.syncViewPosition(oldViewRef, newItem);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setEditMode(boolean isEditMode) {
        if (mouseView != null) {
            mouseView.switchTouchListener(isEditMode);
        }
        // Opacity maps into the range 0.32 to 1: edit mode is fully opaque, and play mode with
        // baseAlpha 0.5 gives 0.5 × 0.68 + 0.32 = 0.66.
        super.setAlpha((isEditMode ? 1f : baseAlpha) * 0.68f + 0.32f);
        if (stateListener != null) {
            stateListener.showIn(this, isEditMode);
        }

        if (!isEditMode) {
            if (stateListener != null) {
                stateListener.setEdited(false);
            }
            EventBus bus = EventBusHolder.eventBus;
            ((EventBus2)bus).post(new BallView.TapEvent(false));
        }

        // The first call loads the selected plan's keys and clears the loaded flag. Mouse lock,
        // half-screen state and per-key edit state are applied only on later calls.
        if (!needsReload) {
            needsReload = true;
            KeyMappingSelectPresenter keyMapping = getKeyMapping();
            DimensionUtils.keyMappingLoaded = false;
            // The fetched list is applied with this call's edit mode; setItems also sets the
            // half-screen overlay itself.
            keyMapping.fetchKeyMappingList(list -> setItems(list, isEditMode), false);
        } else {
            if (keyBoardState != null) {
                // mouseLocked is the same flag the settings event reads as edit mode, so it is
                // kept in step here.
                keyBoardState.mouseLocked = isEditMode;
            }
            HalfScreenOverlay overlay = halfScreenDelegate;
            if (overlay != null) {
                overlay.halfScreenEnabled = isEditMode;
                overlay.invalidateAreas();
            }
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof KeyItemView) {
                    KeyItemView keyItemView = (KeyItemView) child;
                    keyItemView.setEdit(isEditMode);
                }
            }
        }
    }

    /**
     * Only KeyItemView children are handled. The item leaves the list, its combine slot is freed,
     * and the anchor is cleared after the view is gone.
     */
    public final void removeKeyMapping(View view) {
        if (view instanceof KeyItemView) {
            KeyItemView keyItemView = (KeyItemView) view;
            KeyMappingItem item= keyItemView.get();
            keyMappingItems.remove(item);
            if (GamingUtil.isCombineKey(item)) {
                nameGenerator.release(nameGenerator.getSlotIndex(item));
            }
            if (stateListener != null) {
                stateListener.setEdited(true);
            }
            removeView(view);
            if (stateListener != null) {
                stateListener.updateAnchor(null);
            }
        }
    }

    public void setItems(@Nullable ArrayList<KeyMappingItem> arrayList, boolean isEditMode) {
        // A null list leaves the current keys and views untouched.
        if (arrayList == null) {
            return;
        }
        keyMappingItems.clear();
        int childCount = getChildCount();
        // Key views are collected first and removed afterwards, because removing while iterating
        // by index would shift later children and skip some. The mouse view and any other non-key
        // children stay.
        ArrayList<View> views = new ArrayList(childCount);
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v instanceof KeyItemView) {
                views.add(v);
            }
        }
        for (View v : views) {
            removeView(v);
        }
        if (stateListener != null) {
            stateListener.updateAnchor(null);
        }
        keyMappingItems.addAll(arrayList);
        for (KeyMappingItem item : keyMappingItems) {
            item.resetLocalState();
        }
        // Rebuild the set of used combine-key slots from the new items
        KeySlotMatcher generator = nameGenerator;
        generator.firstFreeSlot = 0;
        Arrays.fill(generator.slots, false);
        if (keyMappingItems != null && !keyMappingItems.isEmpty()) {
            for (KeyMappingItem item : keyMappingItems) {
                // getSlotIndex gives a 1-based number: a result of 3 marks slots[2], and anything
                // outside 1 to 99 is ignored.
                int slot = generator.getSlotIndex(item);
                if (slot >= 1 && slot <= 99) {
                    generator.slots[slot - 1] = true;
                }
            }
        }

        for (KeyMappingItem item : arrayList) {
            GamingUtil.createKeyView(this, item, isEditMode, keyNameVisible, this);
        }

        HalfScreenOverlay overlay = halfScreenDelegate;
        if(overlay != null){
            overlay.halfScreenEnabled = isEditMode;
            overlay.invalidateAreas();
        }
    }

    @Subscribe("on_apply_key_board_change")
    public void on(InputSettingsHolder holder){
        keyBoardState = holder.inputConfig;
        boolean isSelf = keyBoardType.equals(keyBoardState.keyboardType);
        setVisibility(isSelf ? VISIBLE : GONE);
        if (!isSelf) return;
        boolean isEditMode = holder.inputConfig.mouseLocked;
        getKeyMapping().bindRequest(selectorStatus, GamingUtil.getRuntime(getContext()));
        if (stateListener == null) {
            stateListener = GamingUtil.getRuntime(getContext()).getStats().isCloudPc ? new SimpleKeyboardEditMenu(this) : new KeyboardEditMenu(this);
        }
        if (!stateListener.handleShow(isEditMode)) {
            setEditMode(isEditMode);
        }
        DimensionUtils.KeyStateCache cache = DimensionUtils.keyStateCache;
        cache.entries.clear();
        cache.refresh();
    }

    // Draws the occupied half-screen area and its control above the other children
    @Override
    public int getChildDrawingOrder(int childCount, int index) {
        HalfScreenOverlay overlay = halfScreenDelegate;
        if (overlay == null) return super.getChildDrawingOrder(childCount, index);
        if (overlay.hasActiveHalfScreenControl()) {
            int occupiedHalfScreenOrder = indexOfChild(overlay.activeControl.get().isLeftHalfScreen() ? overlay.leftArea : overlay.rightArea);
            if (occupiedHalfScreenOrder > -1) {
                // Example with 5 children, the area at index 1 and the control at index 3: draw
                // positions 0 to 4 map to children 0, 2, 4, 1, 3. The area therefore draws second
                // to last and the control last, while the others keep their relative order.
                if (index == childCount - 2) {
                    return occupiedHalfScreenOrder;
                }
                int occupiedControlOrder = indexOfChild(overlay.activeControl.getView());
                if (occupiedControlOrder > -1) {
                    if (index == childCount - 1) {
                        return occupiedControlOrder;
                    } else if (index >= occupiedControlOrder - 1) {
                        return index + 2;
                    } else if (index >= occupiedHalfScreenOrder) {
                        return index + 1;
                    }
                }
            }
        }
        return index;
    }

    @Override
    public final void setAlpha(float alpha) {
        // Values outside 0 to 1 are ignored. A hidden layer only stores the value, which
        // setEditMode applies later.
        if (alpha < 0 || alpha > 1) return;
        baseAlpha = alpha;
        if (getVisibility() == VISIBLE) {
            super.setAlpha(0.68f * alpha + 0.32f);
        }
    }

    public static class ReloadKeysEvent {}

    @Subscribe("on_reload_keys")
    public void on(ReloadKeysEvent event){
        // Skipped while hidden. The reload uses edit mode off and sets needsReload, so the next
        // setEditMode updates the loaded views instead of fetching again.
        if (getVisibility() != VISIBLE) return;
        KeyMappingSelectPresenter keyMapping = getKeyMapping();
        DimensionUtils.keyMappingLoaded = false;
        keyMapping.fetchKeyMappingList(list -> setItems(list, false), false);
        needsReload = true;
    }

    @Subscribe("on_key_show_or_hide")
    public void on(ShowAllKeysView.ToggleAllKeysEvent event) {
        // Only the keyboard-and-mouse layer reacts. Showing makes every child visible, the mouse
        // view included; hiding affects only key views whose item is not oneOfType(8).
        if(!keyBoardType.equals(KeyBoardType.KEY_MOUSE)) return;
        if (event.show) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                ExtFunctionsKt.show(getChildAt(i));
            }
        } else {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof KeyItemView) {
                    KeyItemView keyItemView = (KeyItemView) child;
                    if (!keyItemView.get().oneOfType(8)) {
                        ExtFunctionsKt.setViewVisibility(child, 8);
                    }
                }
            }
        }
    }

    public final void onChildAdded(View view) {
        if (stateListener != null) {
            stateListener.setEdited(true);
        }
    }

    @Nullable
    public final View getMouseView() {
        return mouseView;
    }

    @Override
    public void onAttachedToWindow() {
        // Registering here and unregistering on detach tie the @Subscribe handlers to attachment,
        // so a detached layer receives no bus events.
        super.onAttachedToWindow();
        EventBus eventBus = EventBusHolder.eventBus;
        ((EventBus2) eventBus).register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus bus = EventBusHolder.eventBus;
        ((EventBus2) bus).unregister(this);
        super.onDetachedFromWindow();
    }

    public void setKeyNameVisible(boolean visible) {
        // The flag is stored even while the layer is hidden, so views built later pick it up;
        // existing children are updated only when the layer is visible.
        keyNameVisible = visible;
        if (getVisibility() != VISIBLE) return;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = getChildAt(i);
            if (view instanceof KeyVisibilityListener) {
                ((KeyVisibilityListener) view).onTextVisibilityChanged(keyNameVisible);
            }
        }
    }

    public KeyMappingSelectPresenter getKeyMapping() {
        return GamingUtil.getRuntime(getContext()).getStats();
    }

    @Override
    public KeyViewMarker getHalfScreenDelegate() {
        return halfScreenDelegate;
    }

    /**
     * Keeps the listener set from outside apart from the edit-mode listener, so
     * switchTouchListener can swap them without losing the outside one: true installs
     * mouseTouchListener through the superclass, and false restores userTouchListener.
     */
    public static final class MouseTouchLayout extends FrameLayout {
        public View.OnTouchListener userTouchListener;
        public View.OnTouchListener mouseTouchListener;

        public MouseTouchLayout(@NonNull Context context) {
            super(context);
        }

        public void switchTouchListener(boolean mouseMode) {
            super.setOnTouchListener(mouseMode ? mouseTouchListener : userTouchListener);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void setOnTouchListener(View.OnTouchListener listener) {
            userTouchListener = listener;
            super.setOnTouchListener(listener);
        }
    }
}
