/*
 * Shows one icon that toggles whether all keys are shown; each state change swaps the icon and
 * posts a ToggleAllKeysEvent with the new state on the shared event bus. The view registers on the
 * bus when constructed and unregisters on detach, and its "show_all_key" subscription forces the
 * shown state. bind takes the starting state from the view's own visibility. In edit mode a
 * NorsaVioDragger takes touches and clicks move the layout menu's anchor; outside edit mode clicks
 * run the view's own onClick.
 */
package app.norsavio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.pc.R;

import gaming.mobile.util.DimensionUtils;
import gaming.util.GamingUtil;
import app.gaming.keymapping.menu.BaseMenu;
import app.gaming.input.keymap.KeyMappingLayout;
import app.event.EventBus;
import app.event.EventBusHolder;
import app.event.Subscribe;

public final class ShowAllKeysView extends LinearLayout implements View.OnTouchListener, View.OnClickListener, KeyItemView {

    public KeyMappingItem keyItem;
    public HalfScreenProvider callback;
    public NorsaVioDragger touchHandler;
    public ImageView toggleIcon;

    public ShowAllKeysView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int i) {
        // Bits 4 and 8 of i replace the default style attribute and resource with zero; attrs is
        // never passed to the parent.
        super(context, null, (i & 4) != 0 ? 0 : defStyleAttr, (i & 8) != 0 ? 0 : defStyleRes);

        toggleIcon = new ImageView(context);
        int dp2px = DimensionUtils.floatDpToPx(24.6F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px, dp2px);
        toggleIcon.setImageResource(R.drawable.gaming_icon_all_keys_show);
        addView(toggleIcon, params);
        setBackgroundResource(R.drawable.gaming_bg_all_keys_show_or_hide);
        setOnTouchListener(this);
        ((EventBus) EventBusHolder.instance).register(this);
        setGravity(Gravity.CENTER);
    }

    public static final class ToggleAllKeysEvent {
        public final boolean show;

        public ToggleAllKeysEvent(boolean show) {
            this.show = show;
        }
    }

    public boolean showAllKeys;

    @Override
    public KeyItemView bind(KeyMappingItem item, boolean edit, HalfScreenProvider callback) {
        this.showAllKeys = this.getVisibility() == View.VISIBLE;
        this.keyItem = item;
        this.callback = callback;
        this.touchHandler = new NorsaVioDragger(item, callback, null);
        updateItem(item);
        setEdit(edit);
        setScale(item.scale);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Each click flips the state, swaps the icon and posts the new state; for example, going
        // from hidden to shown posts ToggleAllKeysEvent(true).
        showAllKeys = !showAllKeys;
        if (showAllKeys) {
            toggleIcon.setImageResource(R.drawable.gaming_icon_all_keys_show);
            ((EventBus) EventBusHolder.instance).post(new ToggleAllKeysEvent(true));
        } else {
            toggleIcon.setImageResource(R.drawable.gaming_icon_all_keys_hide);
            ((EventBus) EventBusHolder.instance).post(new ToggleAllKeysEvent(false));
        }
    }

    public static final class ShowAllKeyEvent {
    }

    @Subscribe("show_all_key")
    public final void showAllKey(ShowAllKeyEvent event) {
        // Acts only when hidden, so repeated events while already shown post nothing.
        if (!this.showAllKeys) {
            this.showAllKeys = true;
            toggleIcon.setImageResource(R.drawable.gaming_icon_all_keys_show);
            ((EventBus) EventBusHolder.instance).post(new ToggleAllKeysEvent(true));
        }
    }

    @Override
    public boolean updateItem(KeyMappingItem newItem) {
        // Accepts only a non-null item passing oneOfType(8) and changes no state.
        return newItem != null && newItem.oneOfType(8);
    }

    @Override
    public KeyMappingItem get() {
        return this.keyItem;
    }

    @Override
    public void onDetachedFromWindow() {
        ((EventBus) EventBusHolder.instance).unregister(this);
        super.onDetachedFromWindow();
    }

    public boolean editMode;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false outside edit mode lets normal click handling reach onClick.
        if (!editMode || touchHandler == null) {
            return false;
        }
        touchHandler.onTouch(v, event);
        return true;
    }

    @Override
    public void setEdit(boolean edit) {
        editMode = edit;
        if (edit) {
            HalfScreenProvider cb = callback;
            // The listener reads the callback field at click time and requires it to be a
            // KeyMappingLayout; the clicked view is this one, which implements KeyItemView, so the
            // menu anchor moves to it when a menu listener exists.
            View.OnClickListener lis = cb == null ? null : new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    HalfScreenProvider callback = ShowAllKeysView.this.callback;
                    if (callback != null) {
                        KeyMappingLayout layout = (KeyMappingLayout) callback;
                        if (it instanceof KeyItemView) {
                            BaseMenu tem = layout.stateListener;
                            if (tem != null) {
                                tem.updateAnchor(it);
                            }
                        }
                    }
                }
            };
            super.setOnClickListener(lis);
        } else {
            // Outside edit mode the view's own onClick toggles the keys.
            super.setOnClickListener(this);
        }
    }

    @Override
    public void setScale(int scale) {
        GamingUtil.scaleView(this, scale);
        if (keyItem != null) {
            keyItem.scale = scale;
        }
    }
}
