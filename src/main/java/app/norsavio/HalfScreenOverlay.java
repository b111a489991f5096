/*
 * Manages two side areas over a container for controls whose item is marked as a half-screen
 * control. Each HalfScreenDropArea covers half the container width at the start or end edge.
 * Touching an area claims the most recently registered matching control for that side, moves it so
 * its centre sits under the finger, and streams the gesture to it through onHalfScreenTouch in the
 * control's own coordinates. On release or cancel the control returns to the position stored in
 * its item. While halfScreenEnabled is set the areas take no touches, and the area on the active
 * control's side is dimmed with a tip text.
 */
package app.norsavio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import gaming.mobile.util.DimensionUtils;
import gaming.util.GamingUtil;

import java.util.ArrayList;

/**
 * 半屏操作层
 */
public class HalfScreenOverlay implements KeyViewMarker {
    public boolean halfScreenEnabled = false;
    /**
     * Holds the controls whose item is a half-screen control, each at most once. Each touch
     * searches it from the end.
     */
    public final ArrayList<MappableView> halfScreenControls = new ArrayList<>();
    /**
     * A scratch matrix reused by dispatchToControl, so no matrix is allocated per event.
     */
    public final Matrix inverseMatrix = new Matrix();
    @Nullable
    public MappableView activeControl;
    public final HalfScreenDropArea leftArea;
    public final HalfScreenDropArea rightArea;

    public HalfScreenOverlay(@NonNull FrameLayout container) {
        leftArea = createDropArea(container, true);
        rightArea = createDropArea(container, false);
    }

    /**
     * Adds or drops the control so the registry matches its item. If it is the active control the
     * areas are redrawn, since the tint depends on its side.
     */
    public void updateHalfScreenControl(@NonNull MappableView mappableView) {
        KeyMappingItem item = mappableView.get();
        boolean isHalfScreenControl = item != null && item.isHalfScreenControl();
        if (isHalfScreenControl) {
            if (!halfScreenControls.contains(mappableView)) {
                halfScreenControls.add(mappableView);
            }
            if (mappableView == activeControl) {
                invalidateAreas();
            }
        } else {
            halfScreenControls.remove(mappableView);
            if (mappableView == activeControl) {
                invalidateAreas();
            }
        }
    }

    /**
     * All of these must hold for either area to draw its tint.
     */
    public final boolean hasActiveHalfScreenControl() {
        return halfScreenEnabled && activeControl != null && activeControl.get() != null &&
                activeControl.get().isHalfScreenControl() &&
                ViewCompat.isAttachedToWindow(activeControl.getView());
    }

    public final void invalidateAreas() {
        leftArea.invalidate();
        rightArea.invalidate();
    }

    /**
     * The area is added with WRAP_CONTENT width, which its onMeasure turns into half the container
     * width, at full height against the start or end edge.
     */
    public final HalfScreenDropArea createDropArea(@NonNull FrameLayout container,
                                                   boolean leftSide) {
        HalfScreenDropArea dropArea = new HalfScreenDropArea(container.getContext());
        dropArea.slot.leftSide = leftSide;
        FrameLayout.LayoutParams paramLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramLayout.gravity = leftSide ? Gravity.START : Gravity.END;
        container.addView(dropArea, paramLayout);
        return dropArea;
    }

    /**
     * Clearing a control that is not the active one leaves activeControl unchanged; both areas are
     * redrawn in every case.
     */
    public void setActiveControl(MappableView mappableView, boolean active) {
        if (active) {
            activeControl = mappableView;
        } else if (activeControl == mappableView) {
            activeControl = null;
        }
        invalidateAreas();
    }

    /**
     * Per-area state: the side this area serves, and the control claimed for the current gesture,
     * or null when idle.
     */
    public static class HalfScreenSlot {
        public boolean leftSide;
        public MappableView control;

        public HalfScreenSlot(boolean leftSide) {
            this.leftSide = leftSide;
        }
    }

    public class HalfScreenDropArea extends View {
        /**
         * Created for the left side; createDropArea then sets the real side.
         */
        public final HalfScreenSlot slot = new HalfScreenSlot(true);
        public final Paint fillPaint;
        public final TextPaint textPaint;
        public final SpannableStringBuilder tipText;
        public Layout textLayout;

        public HalfScreenDropArea(Context context) {
            super(context, null, 0);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            fillPaint.setColor(0x80000000);

            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(ExtFunctionsKt.spToPx(11.3f));
            textPaint.setColor(Color.WHITE);

            tipText = GamingUtil.createHighlightedText(R.string.gaming_half_screen_edit_tip, 3, 9);
        }

        /**
         * Restores the control's margins from item.x and item.y at its current size, then releases
         * it and empties the slot. An empty slot does nothing; the margin step needs
         * MarginLayoutParams and a non-null item.
         */
        public final void releaseSlot(HalfScreenSlot slot) {
            if (slot.control != null) {
                // 恢复布局
                View view = slot.control.getView();
                KeyMappingItem item = slot.control.get();
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams && item != null) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = DimensionUtils.leftMarginOf(item.x, view.getWidth());
                    layoutParams.topMargin = DimensionUtils.topMarginOf(item.y, view.getHeight());
                    view.setLayoutParams(layoutParams);
                }

                slot.control.release();
                slot.control = null;
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (!hasActiveHalfScreenControl()) {
                return;
            }

            // Only the area on the active control's side is tinted.
            if (activeControl.get().isLeftHalfScreen() != slot.leftSide) {
                return;
            }

            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);

            // The layout depends on the width, so it is rebuilt after a size change and reused
            // otherwise.
            if (textLayout == null || textLayout.getWidth() != getWidth()) {
                textLayout = new DynamicLayout(tipText, textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.15f, 0f, false);
            }

            Layout currentTextLayout = textLayout;
            canvas.save();
            // Centres the text vertically: a 1000 px tall area with a 100 px text block draws the
            // text from 450 px.
            canvas.translate(0, (getHeight() - currentTextLayout.getHeight()) / 2f);
            currentTextLayout.draw(canvas);
            canvas.restore();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With half-screen mode enabled or no controls registered, the area declines touches.
            // A control it still holds gets a synthetic cancel at (0, 0) and is then put back. The
            // cancel goes straight to the control without coordinate mapping, and is recycled
            // because it was obtained here.
            if (halfScreenEnabled || halfScreenControls.isEmpty()) {
                if (slot.control != null) {
                    long now = SystemClock.uptimeMillis();
                    MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL,
                            0f, 0f, 0);
                    cancelEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                    slot.control.onHalfScreenTouch(cancelEvent);
                    releaseSlot(slot);
                    cancelEvent.recycle();
                }

                return false;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // A down while a control is already claimed is ignored and reaches the final
                    // return false.
                    if (slot.control != null) {
                        break;
                    }

                    boolean findLeft = slot.leftSide;
                    MappableView mapping = null;

                    int count = halfScreenControls.size();
                    // Walks backwards so the latest registered control for this side wins. mapping
                    // is cleared after each miss, so it is null when nothing matches.
                    while (--count >= 0) {
                        mapping = halfScreenControls.get(count);
                        KeyMappingItem item = mapping.get();
                        if (item != null && ((findLeft && item.isLeftHalfScreen()) || (!findLeft && item.isRightHalfScreen()))) {
                            break;
                        }
                        mapping = null;
                    }

                    if (mapping == null) {
                        break;
                    }

                    slot.control = mapping;

                    View control = mapping.getView();
                    // Event coordinates are local to this area, and adding its left and top
                    // converts them to its parent's space. Half the control size is then
                    // subtracted to centre the control. Example: area at left 540, touch x 100,
                    // control 80 wide gives left = 100 + 540 - 40 = 600.
                    int left = (int) (event.getX() + getLeft() - control.getWidth() / 2f);
                    int top = (int) (event.getY() + getTop() - control.getHeight() / 2f);
                    // The offsets move the control at once, and the margins below keep it there
                    // after the next layout.
                    control.offsetLeftAndRight(left - control.getLeft());
                    control.offsetTopAndBottom(top - control.getTop());

                    if (control.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) control.getLayoutParams();
                        layoutParams.leftMargin = left;
                        layoutParams.topMargin = top;
                        control.setLayoutParams(layoutParams);
                    }

                    mapping.release();

                    // The down itself is delivered, so the control starts its gesture under the
                    // finger.
                    dispatchToControl(mapping, event);
                    return true;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (slot.control != null) {
                        dispatchToControl(slot.control, event);
                        return true;
                    }
                    return false;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    // The control gets the up or cancel before releaseSlot restores its stored
                    // position.
                    boolean dispatch = false;
                    if (slot.control != null) {
                        dispatchToControl(slot.control, event);
                        dispatch = true;
                        releaseSlot(slot);
                    }
                    return dispatch;
                }

                default:
                    return false;
            }

            return false;
        }

        /**
         * Shifts the event by the difference between the two views' left and top edges. With the
         * area at left 540 and the control at 600, offsetX is -60, so area x 100 becomes 40, the
         * centre of an 80-wide control. A non-identity matrix, such as a scale, is inverted so the
         * point lands in the control's untransformed space.
         */
        public final void dispatchToControl(@NonNull MappableView mapping, MotionEvent event) {
            View control = mapping.getView();
            int offsetX = getLeft() - control.getLeft();
            int offsetY = getTop() - control.getTop();
            event.offsetLocation(offsetX, offsetY);

            Matrix cm = control.getMatrix();
            boolean transform = !cm.isIdentity();
            if (transform) {
                cm.invert(inverseMatrix);
                event.transform(inverseMatrix);
            }

            mapping.onHalfScreenTouch(event);

            // Afterwards the event is returned to this area's coordinates, because the caller
            // keeps using the same object.
            if (transform) {
                event.transform(cm);
            }
            event.offsetLocation(-offsetX, -offsetY);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Any bounded width becomes exactly half its size, so an AT_MOST 1920 px spec gives
            // 960 px. UNSPECIFIED is left to the default measurement.
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            if (mode != MeasureSpec.UNSPECIFIED) {
                int size = MeasureSpec.getSize(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(size / 2, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
