/*
 * Shows a keyboard key as a centred vertical pair of labels: the key text and an optional display
 * name. Outside edit mode its touches go to a LockMoveNormalTouchTool; inside edit mode they go to
 * a NorsaVioDragger. It can also be a part of a NorsaVioContainer. attachTo and setHighlighted
 * show or hide it, and showing it while attached notifies the container through onPartSelected.
 * onTextVisibilityChanged turns the display name on or off.
 */
package app.norsavio;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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

public final class NormalKeyView extends LinearLayout implements NorsaVioPart, View.OnTouchListener, KeyVisibilityListener {

    @Nullable
    public HalfScreenProvider halfScreenDelegate = null;
    /**
     * valueText is shown only when a display name is. In that case nameText holds the display name
     * and valueText the key text.
     */
    public final TextView valueText;
    public final TextView nameText;

    @Nullable
    public NorsaVioDragger dragHandler;
    @Nullable
    public KeyMappingItem keyItem;

    public boolean editMode = false;

    /**
     * Set by onTextVisibilityChanged; when false, the display name stays hidden even if the item
     * has one.
     */
    public boolean showName = true;

    /**
     * The container this view is a part of, or null when it stands alone; setHighlighted does
     * nothing while this is null.
     */
    @Nullable
    public NorsaVioContainer parentContainer;

    public final LockMoveNormalTouchTool touchTool;

    public NormalKeyView(@NonNull final Context context) {
        super(context, null, 0);
        nameText = new AppCompatTextView(context);
        nameText.setTextColor(0xFFFFFFFF);
        addView(nameText);
        valueText = new AppCompatTextView(context);
        valueText.setTextColor(0x80E7E7E7);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // A negative top margin of 1 dp tucks valueText up against nameText.
        layoutParams.topMargin = -DimensionUtils.dp(1);
        addView(valueText, layoutParams);
        touchTool = new LockMoveNormalTouchTool(this, nameText, valueText);
        setBackgroundResource(R.drawable.gaming_icon_normalkey_bg);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setOnTouchListener(this);
    }

    /**
     * Clears the tool's pressed flag and removes its pending lockRunnable from the label it was
     * posted on, so no repeat runs after detach.
     */
    @Override
    public void onDetachedFromWindow() {
        // stop the touch tool's pending repeat task
        LockMoveNormalTouchTool tool = touchTool;
        tool.pressed = false;
        Runnable repeatTask = tool.lockRunnable;
        if (repeatTask != null) {
            tool.label.removeCallbacks(repeatTask);
        }
        tool.pressed = false;
        super.onDetachedFromWindow();
    }

    /**
     * Order matters here. keyItem and the delegate are set first, because setEdit needs the
     * delegate and setScale writes into keyItem.
     */
    public final NormalKeyView setupKeyItem(KeyMappingItem item, boolean isEditMode, HalfScreenProvider delegate) {
        keyItem = item;
        halfScreenDelegate = delegate;
        dragHandler = new NorsaVioDragger(item, delegate, null);
        updateItem(item);
        setEdit(isEditMode);
        setScale(item.scale);
        return this;
    }

    @Nullable
    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public NorsaVioContainer getParentContainer() {
        return parentContainer;
    }

    /**
     * Detaches from any container and forces the view visible again, undoing a hidden state left
     * by updateVisibility.
     */
    @Override
    public void reset() {
        parentContainer = null;
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        if (parentContainer == null) {
            return;
        }
        updateVisibility(highlighted);
    }

    @Override
    public KeyItemView bind(KeyMappingItem item, boolean editMode, HalfScreenProvider delegate) {
        return setupKeyItem(item, editMode, delegate);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (editMode && dragHandler != null) {
            dragHandler.onTouch(v, event);
            return true;
        }
        // Edit mode sends every touch to the dragger and consumes it; otherwise the touch tool
        // decides the result.
        return touchTool.handleTouch(v, event);
    }

    public static NormalKeyView createInLayout(@NonNull FrameLayout rootLayout, @NonNull final KeyMappingItem keyMappingItem) {
        int keySize = DimensionUtils.dp(40);
        NormalKeyView keyView = new NormalKeyView(rootLayout.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(keySize, keySize);
        lp.topMargin = DimensionUtils.topPosition(keyMappingItem.y, keySize);
        lp.leftMargin = DimensionUtils.leftPosition(keyMappingItem.x, keySize);
        rootLayout.addView(keyView, lp);
        keyView.setPivotX(keySize / 2f);
        keyView.setPivotY(keySize / 2f);
        return keyView;
    }

    @Override
    public void attachTo(NorsaVioContainer parent, boolean highlight) {
        this.parentContainer = parent;
        updateVisibility(highlight);
    }

    @Override
    public final void setEdit(boolean edit) {
        this.editMode = edit;
        View.OnClickListener listener = edit && halfScreenDelegate != null ?
                new KeyClickForwarder(Objects.requireNonNull(halfScreenDelegate)) : null;
        super.setOnClickListener(listener);
        // Entering edit mode calls touchTool.release(). From then on, onTouch stops passing events
        // to the tool, so it would never see a later release.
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
     * Accepts only type 0. The key text comes from GamingUtil.getKeyInfo on the item name. The
     * display line is used only when display is non-empty and showName is true.
     */
    @Override
    public final boolean updateItem(KeyMappingItem item) {
        if (!item.oneOfType(0)) {
            return false;
        }
        updateTexts(item, GamingUtil.getKeyInfo(item.name).text, (!TextUtils.isEmpty(item.display)) && (showName));
        touchTool.setMappingItem(item);
        return true;
    }

    /**
     * Example: with display "Jump" and showSub true, nameText shows "Jump" and valueText the key
     * text. With showSub false, valueText is hidden and nameText shows only the key text. Styles
     * are reapplied on each call to match the chosen layout.
     */
    public final void updateTexts(KeyMappingItem item, CharSequence name, boolean showSub) {
        TextView valueTextView;
        if (showSub) {
            valueText.setVisibility(VISIBLE);
            nameText.setText(item.display);
            valueTextView = valueText;
        } else {
            valueText.setVisibility(GONE);
            valueTextView = nameText;
        }
        valueTextView.setText(name);
        DimensionUtils.setNameStyle(nameText, false, showSub);
        DimensionUtils.setValueStyle(valueText, false);
    }

    /**
     * Rebuilds the labels only when valueText's visibility would change. Otherwise it just records
     * showName for the next updateItem.
     */
    @Override
    public void onTextVisibilityChanged(boolean showText) {
        showName = showText;
        if (keyItem != null) {
            boolean hadText = valueText.getVisibility() == VISIBLE;
            String newName = GamingUtil.getKeyInfo(keyItem.name).text;
            boolean wantText = !TextUtils.isEmpty(keyItem.display) && showName;
            if (hadText != wantText) {
                updateTexts(keyItem, newName, wantText);
            }
        }
    }

    /**
     * Acts only on a real visibility change, so repeated calls with the same value do not notify
     * the container again. Becoming visible while attached calls parentContainer.onPartSelected.
     */
    public final void updateVisibility(boolean highlight) {
        int targetVisibility = highlight ? VISIBLE : GONE;
        if (targetVisibility != getVisibility()) {
            setVisibility(targetVisibility);
            if (highlight && parentContainer != null) {
                parentContainer.onPartSelected(this);
            }
        }
    }
}
