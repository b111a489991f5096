/*
 * Draws one on-screen button that stands for several keys and, in play mode, turns a touch into
 * timed press and release dispatches for each key in keyItem.keys. bind stores the item and
 * callback and builds a NorsaVioDragger, and onTouch hands every event to that dragger while
 * editMode is set. Otherwise ACTION_DOWN posts one task per key on this view's handler and
 * ACTION_UP posts the matching releases. pendingRunnables tracks the tasks for repeat-type keys so
 * that a release can cancel them. dispatchKeyEvent lets the runtime plugin take a key first, and
 * otherwise presses or releases it through DimensionUtils.dispatcher.
 */
package app.norsavio;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.pc.R;

import app.gaming.netstats.GamingContext;
import gaming.mobile.util.DimensionUtils;
import gaming.util.GamingUtil;

import kotlin.collections.CollectionsKt;

import java.util.HashMap;

/**
 * 组合键
 */
public final class CombineKeyView extends FrameLayout implements KeyItemView, View.OnTouchListener {
    @Nullable
    public HalfScreenProvider callback = null;
    @Nullable
    public KeyMappingItem keyItem;
    public boolean editMode = false;
    /**
     * Holds the elapsedRealtime of the last ACTION_DOWN; the release path reads it to decide how
     * long the releases must wait.
     */
    public long pressTime = 0;
    public final TextView label;
    @Nullable
    public final GamingContext gameContext;
    /**
     * Filled lazily from the current request on the first dispatchKeyEvent and kept afterwards, so
     * the request is not read again.
     */
    public Boolean wlGame = null;

    /**
     * Maps each repeat-type key to its single posted task, created on the first press. A release
     * removes the entry and cancels that task, and detaching cancels every entry that is left.
     */
    @Nullable
    public HashMap<KeyMappingItem, Runnable> pendingRunnables;
    @Nullable
    public NorsaVioDragger touchHandler;
    @Nullable
    public TextView detailLabel;

    public CombineKeyView(@NonNull Context context) {
        super(context, null, 0);

        label = new AppCompatTextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundResource(R.drawable.gaming_icon_normalkey_bg);

        setOnTouchListener(this);

        // May be null; dispatchKeyEvent then drops every key.
        gameContext = GamingUtil.getRuntime(context);
    }

    @Override
    public final boolean updateItem(KeyMappingItem item) {
        // Items of any other type are refused with false and leave the label unchanged.
        if (!item.oneOfType(15)) {
            return false;
        }

        if (TextUtils.isEmpty(item.display)) {
            label.setText(R.string.gaming_key_selector_btn_combine);
        } else {
            label.setText(item.display);
        }

        DimensionUtils.applyPressState(label, false, false);

        // Uses the current selection, so a view that is already selected shows the key names of
        // the new item.
        updateDetailLabel(item, isSelected());

        return true;
    }

    @Override
    public KeyItemView bind(KeyMappingItem item, boolean editMode, @Nullable HalfScreenProvider callback) {
        keyItem = item;
        this.callback = callback;
        touchHandler = new NorsaVioDragger(item, callback, null);

        updateItem(item);
        setEdit(editMode);
        setScale(item.scale);
        return this;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // In edit mode the dragger owns every event and no key is dispatched. Before bind there is
        // no dragger, so events fall through to the play handling below.
        if (editMode && touchHandler != null) {
            touchHandler.onTouch(v, event);
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressTime = SystemClock.elapsedRealtime();
                v.setPressed(true);
                DimensionUtils.applyPressState(label, true, false);
                DimensionUtils.performFeedback(v);

                // Feedback and the pressed look still happen when there are no keys to send.
                if (keyItem == null || keyItem.keys == null || keyItem.keys.isEmpty()) {
                    break;
                }

                // Keys sent in order are spaced 128 ms apart and others 16 ms apart, both starting
                // at index 0. For three keys the tasks run at 0, 128 and 256 ms, or at 0, 16 and
                // 32 ms.
                int outDelay = keyItem.isSendInOrder() ? 128 : 16;
                // The tasks run after dispatch, when the event is recycled, so they get a copy.
                final MotionEvent downEvent = MotionEvent.obtain(event);
                for (int i = 0; i < keyItem.keys.size(); i++) {
                    KeyMappingItem item = keyItem.keys.get(i);
                    int delay = outDelay * i;

                    Runnable runnable;
                    // Each key in an ordered combo has its down copy dispatched twice, 32 ms
                    // apart; ACTION_UP schedules nothing for these keys.
                    if (keyItem.isSendInOrder()) {
                        runnable = () -> {
                            dispatchKeyEvent(item, downEvent);
                            postDelayed(() -> dispatchKeyEvent(item, downEvent), 32);
                        };
                    } else if (isRepeatKey(item)) {
                        if (pendingRunnables == null) {
                            pendingRunnables = new HashMap<>(2);
                        }
                        runnable = pendingRunnables.get(item);
                        if (runnable == null) {
                            runnable = new DelayedTouchTask(this, item, downEvent);
                            pendingRunnables.put(item, runnable);
                        }
                    } else {
                        runnable = () -> dispatchKeyEvent(item, downEvent);
                    }

                    postDelayed(runnable, delay);
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP: {
                v.setPressed(false);
                DimensionUtils.applyPressState(label, false, false);

                // Ordered combos get nothing on release, and with no keys there is nothing to
                // undo.
                if (keyItem == null || keyItem.keys == null || keyItem.keys.isEmpty() || keyItem.isSendInOrder()) {
                    break;
                }

                int outDelay = 16;
                int size = keyItem.keys.size();
                long holdTime = SystemClock.elapsedRealtime() - pressTime;
                final MotionEvent upEvent = MotionEvent.obtain(event);
                // Releases run in reverse key order, 16 ms apart. If the finger lifted while
                // holdTime is at most (size - 1) * 16, all releases wait a further size * 16 ms so
                // that none runs before its press. Example with three keys and presses at 0, 16
                // and 32 ms: lifted after 20 ms, startDelay is 48 and keys 2, 1 and 0 release at
                // 48, 64 and 80 ms from now. Held 500 ms, they release at 0, 16 and 32 ms.
                int startDelay = holdTime <= (size - 1) * outDelay ? size * outDelay : 0;
                for (int i = 0; i < size; i++) {
                    KeyMappingItem item = keyItem.keys.get(i);
                    int delay = startDelay + outDelay * (size - 1 - i);
                    // A repeat-type key is released by cancelling its stored task and dropping it
                    // from the map, not by dispatching an up event.
                    Runnable runnable = isRepeatKey(item) ? () -> {
                        if (pendingRunnables != null) {
                            Runnable r = pendingRunnables.remove(item);
                            if (r != null) {
                                removeCallbacks(r);
                            }
                        }
                    } : () -> dispatchKeyEvent(item, upEvent);

                    postDelayed(runnable, delay);
                }

                break;
            }

            case MotionEvent.ACTION_MOVE:
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Types 5 and 6 are the ones onTouch gives a stored, cancellable task; null counts as neither.
     */
    public final boolean isRepeatKey(KeyMappingItem item) {
        if (item == null) {
            return false;
        }
        int type = item.type();
        return type == 5 || type == 6;
    }

    public final void dispatchKeyEvent(@NonNull KeyMappingItem item, MotionEvent event) {
        // Without an event, a runtime or a request, the key is dropped silently.
        if (event == null || gameContext == null || gameContext.getRequest() == null) {
            return;
        }

        if (wlGame == null) {
            wlGame = gameContext.getRequest().isWlGame();
        }

        // Actions other than down, up, outside and cancel, such as ACTION_MOVE, dispatch nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A plugin that returns true consumes the key and the default press is skipped;
            // onKeyUp works the same way below. The coordinates come from the copied touch event,
            // in this view's space.
            if (gameContext != null && gameContext.getRuntimePlugin() != null
                    && gameContext.getRuntimePlugin().onKeyDown(item, event.getX(), event.getY())) {
                return;
            }
            DimensionUtils.dispatcher.press(item, gameContext);

        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_OUTSIDE
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (gameContext != null && gameContext.getRuntimePlugin() != null
                    && gameContext.getRuntimePlugin().onKeyUp(item, event.getX(), event.getY())) {
                return;
            }
            DimensionUtils.dispatcher.release(item, gameContext);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only tasks tracked in pendingRunnables are cancelled here. Clearing the map makes the
        // next press create fresh tasks.
        if (pendingRunnables != null && !pendingRunnables.isEmpty()) {
            for (Runnable runnable : pendingRunnables.values()) {
                removeCallbacks(runnable);
            }
            pendingRunnables.clear();
        }
    }

    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    @Override
    public final void setEdit(boolean edit) {
        editMode = edit;
        // A forwarder is installed only in edit mode with a callback present. In play mode, or
        // without a callback, the click listener is removed.
        super.setOnClickListener(editMode && callback != null
                ? new KeyClickForwarder(callback) : null);
    }

    @Override
    public void setScale(int scale) {
        GamingUtil.scaleView(this, scale);
        if (keyItem != null) {
            // Written back into the item so the new scale stays with it and is applied the next
            // time bind runs.
            keyItem.scale = scale;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        updateDetailLabel(keyItem, selected);
    }

    /**
     * Hides the label when the view is deselected; when it is selected, builds the label once and
     * refreshes its text. A null item leaves the label as it was.
     */
    public final void updateDetailLabel(KeyMappingItem item, boolean selected) {
        if (!selected) {
            if (detailLabel != null) {
                detailLabel.setVisibility(View.GONE);
            }
            return;
        }

        if (item == null) {
            return;
        }

        if (detailLabel == null) {
            int tooltipHeight = DimensionUtils.dpToPx(14.3f);
            detailLabel = new WrapTextView(getContext());
            int tooltipPadding = DimensionUtils.dpToPx(4.3f);
            detailLabel.setPadding(tooltipPadding, 0, tooltipPadding, 0);
            detailLabel.setGravity(Gravity.CENTER);
            detailLabel.setTextColor(Color.argb(0xFF, 0xE7, 0xE7, 0xE7));
            detailLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
            detailLabel.setBackgroundResource(R.drawable.gaming_view_key_detail_bg);
            LayoutParams llp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tooltipHeight);
            llp.gravity = Gravity.BOTTOM | Gravity.CENTER;
            // A negative margin of half the label height makes the label straddle the button's
            // bottom edge; at 14.3 dp tall it hangs about 7 dp below.
            llp.bottomMargin = -tooltipHeight / 2;
            addView(detailLabel, llp);
        }

        detailLabel.setVisibility(View.VISIBLE);

        // Names come from GamingUtil.getKeyName and are joined with "+" with no limit, so keys
        // named A and B read "A+B". An item with no keys gives an empty label.
        detailLabel.setText(item.keys == null || item.keys.isEmpty() ? "" :
                CollectionsKt.joinToString(item.keys, "+", "", "", -1, "",
                        key -> GamingUtil.getKeyName(key)));
    }

    /**
     * Adds a 40 dp square view to the container at the item's x and y, converted to margins by
     * DimensionUtils. The view is not bound, so bind must still be called.
     */
    public static CombineKeyView createCombineKeyView(@NonNull FrameLayout container, @NonNull KeyMappingItem item) {
        int buttonSize = DimensionUtils.dpToPx(40);

        CombineKeyView combineKeyView = new CombineKeyView(container.getContext());
        FrameLayout.LayoutParams combineKeyParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        combineKeyParams.topMargin = DimensionUtils.topMarginOf(item.y, buttonSize);
        combineKeyParams.leftMargin = DimensionUtils.leftMarginOf(item.x, buttonSize);
        container.addView(combineKeyView, combineKeyParams);
        // A centred pivot makes the scale from setScale grow and shrink the button around its
        // middle.
        combineKeyView.setPivotX(buttonSize / 2f);
        combineKeyView.setPivotY(buttonSize / 2f);
        return combineKeyView;
    }

    /**
     * Used for the detail label so its width follows its text rather than the width of the button.
     */
    public static class WrapTextView extends AppCompatTextView {
        public WrapTextView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 宽度传 0（UNSPECIFIED），按文字内容自适应
            int multiLineWidth = 0;
            super.onMeasure(multiLineWidth, heightMeasureSpec);
        }
    }
}
