/*
 * Shows one gamepad button for a mapping item as a vertical stack of a white main label and a
 * dimmer sub-label, with size and background chosen from the button name. Which label holds the
 * name depends on whether the item has display text and text is enabled; updateTexts switches
 * between the two layouts and is called from updateItem and onTextVisibilityChanged. Outside edit
 * mode touches go to a LockMoveNormalTouchTool. In edit mode a NorsaVioDragger takes them, and
 * clicks go through a KeyClickForwarder built on the provider.
 */
package app.norsavio;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.pc.R;
import com.netease.android.cloudgame.pc.virtualview.LockMoveNormalTouchTool;

import gaming.mobile.util.DimensionUtils;
import gaming.util.GamingUtil;

import java.util.Objects;

public final class GamepadKeyView extends LinearLayout implements KeyItemView, View.OnTouchListener, KeyVisibilityListener {

    @Nullable
    public KeyMappingItem keyItem;
    @Nullable
    public NorsaVioDragger touchHandler;
    /**
     * Built over this view and both labels; it handles every touch outside edit mode, and its
     * pending work is cancelled on detach.
     */
    public final LockMoveNormalTouchTool touchTool;
    @Nullable
    public HalfScreenProvider callback = null;

    public final TextView primaryText;
    public final TextView secondaryText;

    public boolean editMode = false;
    /**
     * Last flag from onTextVisibilityChanged; it is kept even while unbound, so a later updateItem
     * honours it.
     */
    public boolean textEnabled = true;

    public GamepadKeyView(@NonNull Context context) {
        super(context, null, 0);
        primaryText = new AppCompatTextView(context);
        primaryText.setTextColor(Color.WHITE);
        addView(primaryText);

        secondaryText = new AppCompatTextView(context);
        secondaryText.setTextColor(0x80E7E7E7);
        // -2 is WRAP_CONTENT; the negative 1dp top margin pulls the sub-label up against the main
        // label.
        LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(-2, -2);
        sParams.topMargin = -DimensionUtils.dpToPx(1);
        addView(secondaryText, sParams);

        touchTool = new LockMoveNormalTouchTool(this, primaryText, secondaryText);

        setBackgroundResource(R.drawable.gaming_icon_normalkey_bg);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        setOnTouchListener(this);
    }

    @Override
    public KeyItemView bind(KeyMappingItem item, boolean edit, HalfScreenProvider callback) {
        this.keyItem = item;
        this.callback = callback;
        this.touchHandler = new NorsaVioDragger(item, callback, null);
        updateItem(item);
        setEdit(edit);
        setScale(item.scale);
        return this;
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the tool's pressed flag and removes its pending lock runnable from the label's
        // queue, so the runnable cannot fire after the view leaves the window.
        LockMoveNormalTouchTool tool = this.touchTool;
        tool.pressed = false;
        Runnable pending = tool.lockRunnable;
        if (pending != null) {
            tool.label.removeCallbacks(pending);
        }
        tool.pressed = false;
        super.onDetachedFromWindow();
    }

    /**
     * Back and start are 44 by 22 dp, the four shoulder and trigger buttons 44 by 32 dp, and every
     * other name 40 by 40 dp, with keyWidth supplying the widths.
     */
    public static int keyHeight(String id) {
        switch (id) {
            case "button_back":
            case "button_start":
                return DimensionUtils.dpToPx(22);
            case "button_lb":
            case "button_lt":
            case "button_rt":
            case "button_rb":
                return DimensionUtils.dpToPx(32);
            default:
                return DimensionUtils.dpToPx(40);
        }
    }

    public static int keyWidth(String id) {
        switch (id) {
            case "button_back":
            case "button_start":
            case "button_lb":
            case "button_lt":
            case "button_rt":
            case "button_rb":
                return DimensionUtils.dpToPx(44);
            default:
                return DimensionUtils.dpToPx(40);
        }
    }

    @Override
    public void onTextVisibilityChanged(boolean visible) {
        textEnabled = visible;
        if (keyItem == null) {
            return;
        }

        // The name sits in the sub-label while display text is shown and in the main label
        // otherwise, so it is read back from whichever label holds it.
        boolean oldVisible = secondaryText.getVisibility() == View.VISIBLE;
        CharSequence text = oldVisible ? secondaryText.getText() : primaryText.getText();
        boolean newVisible = !TextUtils.isEmpty(text)
                && !TextUtils.isEmpty(keyItem.display)
                && textEnabled;
        // Example: with display "Jump", name "A" and text turned off, old is true and new is
        // false, so "A" moves back into the main label and the sub-label hides.
        if (oldVisible == newVisible) {
            return;
        }
        updateTexts(keyItem, text, newVisible);
    }

    @Override
    public final boolean updateItem(KeyMappingItem item) {
        if (!item.oneOfType(10)) {
            return false;
        }
        // A null or empty name is rejected because the name drives the label, background and size
        // below.
        if (TextUtils.isEmpty(item.name)) {
            return false;
        }

        touchTool.setMappingItem(item);

        // For example "button_lb" becomes "LB" on an oval background, while back and start drop
        // their text and rely on their icon backgrounds.
        String text = item.name.replace("button_", "").toUpperCase();
        switch (item.name) {
            case "button_back":
                text = "";
                setBackgroundResource(R.drawable.gaming_icon_sj_select);
                break;
            case "button_start":
                text = "";
                setBackgroundResource(R.drawable.gaming_icon_sj_start);
                break;
            case "button_lb":
            case "button_lt":
            case "button_rt":
            case "button_rb":
                setBackgroundResource(R.drawable.gaming_icon_sj_oval);
                break;
            default:
                setBackgroundResource(R.drawable.gaming_icon_normalkey_bg);
                break;
        }

        // The two-label layout needs a name, display text and enabled text, so back and start
        // always use the single-label layout.
        boolean showText = !(TextUtils.isEmpty(text)
                || TextUtils.isEmpty(item.display)
                || !textEnabled);

        updateTexts(item, text, showText);

        ViewGroup.LayoutParams vp = getLayoutParams();
        // Size is applied only when the view already has FrameLayout params; before it is added to
        // such a parent this step is skipped.
        if (vp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lays = (FrameLayout.LayoutParams) vp;
            lays.width = keyWidth(item.name);
            lays.height = keyHeight(item.name);
            setLayoutParams(lays);
        }

        return true;
    }

    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (editMode && (touchHandler != null)) {
            touchHandler.onTouch(v, event);
            return true;
        }
        return touchTool.handleTouch(v, event);
    }

    @Override
    public final void setEdit(boolean edit) {
        editMode = edit;
        KeyClickForwarder cb = null;
        if (edit && callback != null) {
            cb = new KeyClickForwarder(Objects.requireNonNull(callback));
        }
        super.setOnClickListener(cb);
        // Entering edit mode asks the touch tool to release whatever press it still holds.
        if (edit) {
            touchTool.release();
        }
    }

    @Override
    public void setScale(int scale) {
        GamingUtil.scaleView(this, scale);
        if (keyItem != null) {
            keyItem.scale = scale;
        }
    }

    /**
     * With visible true the main label shows item.display and the sub-label shows text; otherwise
     * the sub-label is hidden and the main label shows text. Both labels are restyled each time.
     */
    public final void updateTexts(KeyMappingItem item, CharSequence text, boolean visible) {
        TextView tv;
        if (visible) {
            tv = secondaryText;
            secondaryText.setVisibility(View.VISIBLE);
            primaryText.setText(item.display);
        } else {
            tv = primaryText;
            secondaryText.setVisibility(View.GONE);
        }
        tv.setText(text);

        DimensionUtils.styleMainText(primaryText, false, visible);
        DimensionUtils.styleSubText(secondaryText, false);
    }
}
