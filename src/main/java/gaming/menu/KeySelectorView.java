/*
 * Full-screen overlay where the user picks a key mapping, either a single key or, when
 * keyboardPanel.multiMode is set, a combination of up to three keys. open and openWithItem post
 * SelectRequest events on the bus. Picked keys arrive as KeyMappingItem events in on(), which
 * either hands the item to setResult or adds it to KeyboardPanel until it is saved. applyStatus
 * shows or hides the view and inflates the keyboard or gamepad layout the first time each mode is
 * entered. The view is registered on the bus only while attached to a window.
 */
package gaming.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeySelectorViewStatus;
import com.netease.android.cloudgame.pc.R;
import com.netease.android.cloudgame.pc.view.menu.KeySelectorButton;
import com.netease.android.cloudgame.pc.view.menu.PlaceHolderKeyView;

import app.gaming.notify.QuitPrompt;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;

import java.util.ArrayList;

import gaming.util.GamingUtil;

public final class KeySelectorView extends FrameLayout {

    /**
     * 进入键盘选择之前的请求
     */
    public static final class SelectRequest {
        /**
         * The callback receives the final item, status selects the panel, title is the heading,
         * and initialItem is an item to start from.
         */
        public final ResultCallback2 callback;
        public final KeySelectorViewStatus status;
        public final SpannableStringBuilder title;
        /**
         * Holds the value passed as the constructor's cancellable parameter.
         */
        public final boolean combine;
        /**
         * Null when built by open; openWithItem passes its item through.
         */
        public final KeyMappingItem initialItem;

        public SelectRequest(ResultCallback2 callback, KeySelectorViewStatus status, SpannableStringBuilder title, boolean cancellable, KeyMappingItem initialItem) {
            this.callback = callback;
            this.status = status;
            this.title = title;
            this.combine = cancellable;
            this.initialItem = initialItem;
        }
    }

    /**
     * Serves three keyboard pages in the order text 0, mouse 1, number 2; the tab click handlers
     * and selectTab use the same numbering.
     */
    public static final class KeyboardPagerAdapter extends FragmentStatePagerAdapter {

        public KeyboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new KeyboardPageFragment that is told its layout through the "id"
            // argument; any position other than 0 or 1 gets the number layout.
            int layoutId;
            if (position == 0) {
                layoutId = R.layout.gaming_view_key_selector_keyboard_text;
            } else if (position == 1) {
                layoutId = R.layout.gaming_view_key_selector_keyboard_mouse;
            } else {
                layoutId = R.layout.gaming_view_key_selector_keyboard_number;
            }
            Fragment fr = new KeyboardPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", layoutId);
            fr.setArguments(bundle);
            return fr;
        }
    }

    public static final class KeyboardPageFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // With no arguments or no id, the fragment returns null and the page is left empty.
            if (getArguments() == null) {
                return null;
            }
            int layoutId = getArguments().getInt("id", -1);
            if (layoutId == -1) {
                return null;
            }
            return inflater.inflate(layoutId, container, false);
        }
    }

    /**
     * Holds the gamepad layout root; it stays null until the first GAME_PAD status inflates it.
     */
    public final GamePadPanel gamePadPanel = new GamePadPanel();
    public static final class GamePadPanel {
        public View root;
    }

    /**
     * Filled by applyStatus on the first KEYBOARD status; the tab handlers and selectTab expect
     * these views to be present.
     */
    public final KeyboardTabs keyboardTabs = new KeyboardTabs();
    public static final class KeyboardTabs {
        public TextView textTab;
        public TextView numberTab;
        public TextView mouseTab;
        public View indicator;
        public ViewPager pager;
        public View rootView;

        /**
         * Each tab handler moves the pager and the indicator to the same position number.
         */
        public void onTextTabClick(View v) {
            pager.setCurrentItem(0);
            selectTab(0);
        }

        public void onNumberTabClick(View v) {
            pager.setCurrentItem(2);
            selectTab(2);
        }

        public void onMouseTabClick(View v) {
            pager.setCurrentItem(1);
            selectTab(1);
        }

        /**
         * Centers the indicator under the chosen tab through its left margin, then marks only that
         * tab selected. Example: tab left 200 and width 120 give a center of 260; an indicator
         * width of 40 gives leftMargin 240. Any position other than 0 or 2 counts as the mouse
         * tab, and the margin is changed only when the indicator has ConstraintLayout params.
         */
        public final void selectTab(int position) {
            // 根据选中的 tab 计算位置
            if (indicator.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) indicator.getLayoutParams();
                int centerX;
                TextView tab;
                if (position == 0) {
                    centerX = textTab.getLeft();
                    tab = textTab;
                } else if (position == 2) {
                    centerX = numberTab.getLeft();
                    tab = numberTab;
                } else {
                    centerX = mouseTab.getLeft();
                    tab = mouseTab;
                }
                centerX += tab.getWidth() / 2;
                int x = centerX;
                lp.leftMargin = x - indicator.getWidth() / 2;
                indicator.setLayoutParams(lp);
            }
            textTab.setSelected(position == 0);
            numberTab.setSelected(position == 2);
            mouseTab.setSelected(position == 1);
        }
    }

    /**
     * Inner class rather than static, so onSaveClick can reach the enclosing view's setResult.
     */
    public final KeyboardPanel keyboardPanel = new KeyboardPanel();
    public final class KeyboardPanel {

        public View panelRoot = null;
        public Button saveButton;
        /**
         * The three slots show combinedItems at indexes 0, 1 and 2; refreshButtons skips any slot
         * that is null.
         */
        public PlaceHolderKeyView slot1;
        public PlaceHolderKeyView slot2;
        public PlaceHolderKeyView slot3;

        public boolean multiMode = false;
        /**
         * Keys of the combination in pick order; on() keeps the size at three or fewer by
         * replacing the last key when the list is full.
         */
        public final ArrayList<KeyMappingItem> combinedItems = new ArrayList<>(3);

        /**
         * Posts a CombineState event that carries the given flag to other bus listeners.
         */
        public void postMouseModeEvent(boolean inMouseMode) {
            KeySelectorButton.CombineState state = new KeySelectorButton.CombineState(inMouseMode);
            ((EventBus2) EventBusHolder.instance).post(state);
        }

        /**
         * Does nothing when the list is empty; otherwise it queues a confirmation prompt whose
         * sure button clears the list through ClearClickListener.
         */
        public void onClearClick(View v) {
            if (combinedItems.isEmpty()) {
                return;
            }
            new QuitPrompt.QuitOptions(R.string.gaming_sure_clean_all_combine_key)
                    .withCancel(R.string.gaming_quit_cancel)
                    .withSure(R.string.gaming_quit_sure, new ClearClickListener(this))
                    .enqueue();

        }

        /**
         * Wraps the whole list into one KeyMappingItem and finishes the request like a single
         * pick. Only an empty list is rejected here; the two-key minimum is enforced by the save
         * button's enabled state.
         */
        public void onSaveClick(View v) {
            if (combinedItems.isEmpty()) {
                return;
            }
            KeySelectorView.this.setResult(new KeyMappingItem(combinedItems));
        }

        /**
         * Removes the first key and the rest shift down, so [A,B,C] becomes [B,C].
         */
        public void onCancelClick(View v) {
            if (combinedItems.size() < 1) {
                return;
            }
            combinedItems.remove(0);
            refreshButtons();
        }

        /**
         * Removes the second key, and a third key moves into its place; ignored with fewer than
         * two keys.
         */
        public void onRemoveSecond(View v) {
            if (combinedItems.size() < 2) {
                return;
            }
            combinedItems.remove(1);
            refreshButtons();
        }

        /**
         * Removes the third key; ignored with fewer than three keys.
         */
        public void onRemoveThird(View v) {
            if (combinedItems.size() < 3) {
                return;
            }
            combinedItems.remove(2);
            refreshButtons();
        }

        /**
         * Redraws from combinedItems. Save is enabled only for two or more keys, and each slot
         * gets its item, or null when the list is shorter. With [A,B], slot1 shows A, slot2 shows
         * B and slot3 is cleared.
         */
        public final void refreshButtons() {
            if (saveButton != null) {
                saveButton.setEnabled(combinedItems.size() >= 2);
            }
            if (slot1 != null) {
                KeyMappingItem item1 = null;
                if (combinedItems.size() >= 1) {
                    item1 = combinedItems.get(0);
                }
                slot1.updateItem(item1);
            }
            if (slot2 != null) {
                KeyMappingItem item2 = null;
                if (combinedItems.size() >= 2) {
                    item2 = combinedItems.get(1);
                }
                slot2.updateItem(item2);
            }
            if (slot3 != null) {
                KeyMappingItem item3 = null;
                if (combinedItems.size() >= 3) {
                    item3 = combinedItems.get(2);
                }
                slot3.updateItem(item3);
            }
        }
    }

    @Nullable
    public TextView titleView = null;

    /**
     * The request this selection answers; setResult delivers only while it is set, and both ending
     * paths clear it.
     */
    @Nullable
    public SelectRequest pendingRequest = null;

    public KeySelectorView(@NonNull Context context) {
        super(context, null, 0);
        initViews();
        initViews();
        initViews();
    }

    /**
     * Paints the dark background. In Android, setOnClickListener makes the view clickable even
     * when given null, so taps on the overlay do not reach views behind it.
     */
    public final void initViews() {
        setBackgroundColor(0xFF1D1D1D);
        setOnClickListener(null);
    }

    /**
     * Ends the request without delivering anything and hides the view.
     */
    public void onCancelClick(View v) {
        pendingRequest = null;
        applyStatus(KeySelectorViewStatus.IDLE);
    }

    /**
     * Delivers a non-null item to the pending callback, then always clears the request and hides
     * the view, so a request gets at most one delivery.
     */
    private void setResult(KeyMappingItem item) {
        if (pendingRequest != null && pendingRequest.callback != null && item != null) {
            pendingRequest.callback.deliver(item);
        }
        pendingRequest = null;
        applyStatus(KeySelectorViewStatus.IDLE);
    }

    /**
     * In multi mode a full list has its third key replaced: [A,B,C] plus D becomes [A,B,D].
     * Otherwise the picked key is the final result.
     */
    @Subscribe("on select result")
    public final void on(final KeyMappingItem item) {
        boolean multiMode = keyboardPanel.multiMode;

        if (multiMode) {
            if (keyboardPanel.combinedItems.size() >= 3) {
                keyboardPanel.combinedItems.remove(2);
            }
            keyboardPanel.combinedItems.add(item);
            keyboardPanel.refreshButtons();
        }
        if (!multiMode) {
            setResult(item);
        }
    }

    public interface ResultCallback2 {
        /**
         * @param feature 选择结果
         */
        void deliver(KeyMappingItem feature);
    }

    @Override
    public final void onAttachedToWindow() {
        // Bus registration follows attachment, so a detached view gets no picks.
        super.onAttachedToWindow();
        ((EventBus2) EventBusHolder.instance).register(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((EventBus2) EventBusHolder.instance).unregister(this);
    }

    /**
     * IDLE hides the whole view and any other status shows it. Each layout is inflated into this
     * view only while its root is null, so later calls only toggle visibility. A status that is
     * neither KEYBOARD nor GAME_PAD shows the view with both panels hidden.
     */
    public final void applyStatus(KeySelectorViewStatus status) {
        // 按照状态来应用更改。
        setVisibility(KeySelectorViewStatus.IDLE.equals(status) ? GONE : VISIBLE);
        boolean keyboardMode = KeySelectorViewStatus.KEYBOARD.equals(status);
        if (keyboardMode && keyboardTabs.rootView == null) {
            LayoutInflater.from(getContext()).inflate(
                    R.layout.gaming_view_key_selector_keyboard,
                    this
            );
            // Tabs are looked up inside the inflated root; the text tab starts selected to match
            // pager page 0.
            keyboardTabs.rootView = findViewById(R.id.gaming_view_key_selector_keyboard_root);
            keyboardTabs.indicator = keyboardTabs.rootView.findViewById(R.id.gaming_view_key_selector_keyboard_hint);
            keyboardTabs.textTab = keyboardTabs.rootView.findViewById(R.id.gaming_view_key_selector_keyboard_text);
            keyboardTabs.textTab.setOnClickListener(keyboardTabs::onTextTabClick);
            keyboardTabs.textTab.setSelected(true);
            keyboardTabs.numberTab = keyboardTabs.rootView.findViewById(R.id.gaming_view_key_selector_keyboard_number);
            keyboardTabs.numberTab.setOnClickListener(keyboardTabs::onNumberTabClick);
            keyboardTabs.mouseTab = keyboardTabs.rootView.findViewById(R.id.gaming_view_key_selector_keyboard_mouse);
            keyboardTabs.mouseTab.setOnClickListener(keyboardTabs::onMouseTabClick);
            keyboardTabs.pager = keyboardTabs.rootView.findViewById(R.id.gaming_view_key_selector_keyboard_pager);
            // The adapter needs a support FragmentManager, so the pager gets pages and a page
            // listener only when the context is a FragmentActivity.
            if (getContext() instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) getContext();
                keyboardTabs.pager.setAdapter(new KeyboardPagerAdapter(activity.getSupportFragmentManager()));
                keyboardTabs.pager.addOnPageChangeListener(new KeyboardPageListener(keyboardTabs));
            }
        }
        if (keyboardTabs.rootView != null) {
            keyboardTabs.rootView.setVisibility(keyboardMode ? VISIBLE : GONE);
        }
        boolean gamePadMode = KeySelectorViewStatus.GAME_PAD.equals(status);
        if (gamePadMode && gamePadPanel.root == null) {
            // 第一次进入游戏手柄模式，载入游戏手柄选择
            LayoutInflater.from(getContext()).inflate(
                    R.layout.gaming_view_key_selector_game_pad,
                    this
            );
            gamePadPanel.root = findViewById(R.id.gaming_view_key_selector_game_pad_root);
        }
        if (gamePadPanel.root != null) {
            gamePadPanel.root.setVisibility(gamePadMode ? VISIBLE : GONE);
        }
    }

    public static void open(ResultCallback2 callback,
                            KeySelectorViewStatus status,
                            boolean cancellable) {
        // Posts a request with a highlighted default title and no starting item.
        SpannableStringBuilder title = GamingUtil.createHighlightedText(
                R.string.gaming_virtual_setting_title, 6, 6
        );
        ((EventBus2) EventBusHolder.instance).post(new SelectRequest(
                callback, status, title, cancellable, null
        ));
    }

    /**
     * Same as open, but the caller supplies the title and a starting item.
     */
    public static void openWithItem(ResultCallback2 callback,
                                    KeySelectorViewStatus status,
                                    @NonNull SpannableStringBuilder title,
                                    boolean cancellable,
                                    KeyMappingItem item) {
        ((EventBus2) EventBusHolder.instance).post(new SelectRequest(callback, status, title, cancellable, item));
    }
}
