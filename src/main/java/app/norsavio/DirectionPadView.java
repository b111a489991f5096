/*
 * Shows a four-arrow pad and, in play mode, turns the finger's position relative to the pad's
 * centre into at most one pressed direction. onTouch maps each down or move to a direction, or to
 * none inside a small dead zone. setArrowPressed compares that direction with four stored flags
 * and calls gameContext.logNow only for directions whose state changed. Lifting, cancelling or
 * entering edit mode releases all four. In edit mode a NorsaVioDragger built by bind receives the
 * events instead.
 */
package app.norsavio;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.pc.R;

import app.gaming.netstats.GamingContext;
import gaming.mobile.util.DimensionUtils;
import gaming.util.GamingUtil;

/**
 * D-Pad方向键
 */
public final class DirectionPadView extends FrameLayout implements KeyItemView, View.OnTouchListener {
    @Nullable
    public HalfScreenProvider callback = null;
    @Nullable
    public KeyMappingItem keyItem;
    public boolean editMode = false;
    public final View upArrow;
    public final View downArrow;
    public final View leftArrow;
    public final View rightArrow;
    /**
     * The pad centre in view coordinates, taken from the view size on the first play-mode touch
     * and reused while it is non-zero.
     */
    public float centerX = 0f;
    public float centerY = 0f;
    public final int touchSlop;

    @Nullable
    public final GamingContext gameContext;

    /**
     * The last state sent for each direction; setArrowPressed sends only changes against these.
     */
    public boolean downPressed = false;
    public boolean upPressed = false;
    public boolean rightPressed = false;
    public boolean leftPressed = false;

    @Nullable
    public NorsaVioDragger touchHandler;

    public DirectionPadView(@NonNull Context context) {
        super(context, null, 0);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setOnTouchListener(this);

        gameContext = GamingUtil.getRuntime(context);

        // Each arrow is 34 by 44 dp and uses the same drawable, rotated per direction.
        int directionSize = DimensionUtils.dpToPx(34);
        int directionDeadZoneSize = DimensionUtils.dpToPx(44);
        upArrow = new View(context);
        upArrow.setBackgroundResource(R.drawable.gaming_icon_sj_up);
        LayoutParams upParams = new LayoutParams(directionSize, directionDeadZoneSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        addView(upArrow, upParams);
        downArrow = new View(context);
        downArrow.setBackgroundResource(R.drawable.gaming_icon_sj_up);
        downArrow.setRotation(180);
        LayoutParams downParams = new LayoutParams(directionSize, directionDeadZoneSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(downArrow, downParams);
        leftArrow = new View(context);
        leftArrow.setBackgroundResource(R.drawable.gaming_icon_sj_up);
        leftArrow.setRotation(270);
        LayoutParams leftParams = new LayoutParams(directionSize, directionDeadZoneSize, Gravity.START | Gravity.CENTER_VERTICAL);
        // A 34 by 44 dp view rotated 90 or 270 degrees about its centre draws 44 dp wide, 5 dp
        // past each side of its box. The (44 - 34) / 2 = 5 dp margin pulls the left and right
        // arrows back onto the pad's edge.
        int leftRightMargin = (directionDeadZoneSize - directionSize) / 2;
        leftParams.leftMargin = leftRightMargin;
        addView(leftArrow, leftParams);
        rightArrow = new View(context);
        rightArrow.setBackgroundResource(R.drawable.gaming_icon_sj_up);
        rightArrow.setRotation(90);
        LayoutParams rightParams = new LayoutParams(directionSize, directionDeadZoneSize, Gravity.END | Gravity.CENTER_VERTICAL);
        rightParams.rightMargin = leftRightMargin;
        addView(rightArrow, rightParams);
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
        if (editMode && touchHandler != null) {
            touchHandler.onTouch(v, event);
            return true;
        }
        // Reached only in edit mode before bind has created a dragger; the event is left
        // unhandled.
        if (editMode) {
            return false;
        }

        if (centerX == 0) {
            centerX = v.getWidth() / 2f;
        }
        if (centerY == 0) {
            centerY = v.getHeight() / 2f;
        }

        float clickX = event.getX();
        float clickY = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                double diffX = clickX - centerX;
                double diffY = clickY - centerY;
                // atan gives the slope angle in -90..90 degrees. On the vertical axis a fixed ±1
                // radian is used instead, which after the shifts below still lands in the down or
                // up sector: (0, 10) gives 327.3 and (0, -10) gives 212.7.
                double arctan = Math.toDegrees(diffX == 0 ? (diffY > 0 ? 1 : -1) : Math.atan(diffY / diffX));

                // The dead zone is a square reaching touchSlop each way from the centre; inside it
                // every direction is released.
                boolean inDeadZone = Math.abs(diffX) < touchSlop && Math.abs(diffY) < touchSlop;
                if (inDeadZone) {
                    setArrowPressed(false, false, false, false);
                    return true;
                }

                // After adding 180, left-hand points end in 0..180 and right-hand points in
                // 180..360. Examples: straight right (10, 0) gives 0 + 90 + 180 = 270, right;
                // straight left (-10, 0) gives 0 - 90 + 180 = 90, left; below (1, 50) gives about
                // 89 + 270 = 359, down.
                if (diffX < 0) {
                    arctan = arctan - 90;
                } else {
                    arctan = arctan + 90;
                }
                double outAngle = arctan + 180;

                // The sectors are 90 degrees wide with edges at 45, 135, 225 and 315, so exactly
                // one is true. Diagonals fall on an edge: (10, 10) gives 315, right, and (-10, 10)
                // gives 45, down.
                boolean needDown = outAngle > 315 || outAngle <= 45;
                boolean needLeft = outAngle > 45 && outAngle <= 135;
                boolean needUp = outAngle > 135 && outAngle <= 225;
                boolean needRight = outAngle > 225 && outAngle <= 315;

                setArrowPressed(needDown, needLeft, needUp, needRight);

                return true;

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setArrowPressed(false, false, false, false);
                return true;

            default:
                return false;
        }
    }

    /**
     * Adds a 95 dp square pad to the container at the item's x and y and centres its pivot for
     * scaling. bind must still be called.
     */
    public static DirectionPadView createDirectionPad(@NonNull FrameLayout container, @NonNull KeyMappingItem item) {
        int squareSize = DimensionUtils.dpToPx(95);

        DirectionPadView directionPadView = new DirectionPadView(container.getContext());
        FrameLayout.LayoutParams directionParams = new FrameLayout.LayoutParams(squareSize, squareSize);
        directionParams.topMargin = DimensionUtils.topMarginOf(item.y, squareSize);
        directionParams.leftMargin = DimensionUtils.leftMarginOf(item.x, squareSize);
        container.addView(directionPadView, directionParams);

        directionPadView.setPivotX(squareSize / 2f);
        directionPadView.setPivotY(squareSize / 2f);
        return directionPadView;
    }

    @Override
    public final boolean updateItem(KeyMappingItem item) {
        // Only reports whether the item has type 12; nothing on screen depends on the item.
        return item.oneOfType(12);
    }

    // 按下发送 112，抬起发送 114
    public final void setArrowPressed(boolean needDown, boolean needLeft, boolean needUp, boolean needRight) {
        if (gameContext == null) {
            return;
        }

        if (downPressed != needDown) {
            if (needDown) {
                DimensionUtils.performFeedback(this);
            }
            gameContext.logNow(needDown ? 112 : 114, 0, 0, 13);
        }

        if (leftPressed != needLeft) {
            if (needLeft) {
                DimensionUtils.performFeedback(this);
            }
            gameContext.logNow(needLeft ? 112 : 114, 0, 0, 14);
        }

        if (upPressed != needUp) {
            if (needUp) {
                DimensionUtils.performFeedback(this);
            }
            gameContext.logNow(needUp ? 112 : 114, 0, 0, 12);
        }

        if (rightPressed != needRight) {
            if (needRight) {
                DimensionUtils.performFeedback(this);
            }
            gameContext.logNow(needRight ? 112 : 114, 0, 0, 15);
        }

        // The arrow looks and flags are set for all four directions even when nothing changed.
        downArrow.setPressed(needDown);
        leftArrow.setPressed(needLeft);
        upArrow.setPressed(needUp);
        rightArrow.setPressed(needRight);
        downPressed = needDown;
        leftPressed = needLeft;
        upPressed = needUp;
        rightPressed = needRight;
    }

    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    @Override
    public final void setEdit(boolean edit) {
        editMode = edit;
        if (edit) {
            // Releases any held direction first, so switching to edit while a finger is down
            // leaves no key held.
            setArrowPressed(false, false, false, false);
        }
        super.setOnClickListener(editMode && callback != null
                ? new KeyClickForwarder(callback) : null);
    }

    /**
     * Pressed state is ignored for the pad itself; the arrow looks are driven only by
     * setArrowPressed.
     */
    @Override
    public final void setPressed(boolean pressed) {
    }

    @Override
    public void setScale(int scale) {
        GamingUtil.scaleView(this, scale);
        if (keyItem != null) {
            keyItem.scale = scale;
        }
    }

    @Override
    public final void setSelected(boolean selected) {
        if (upArrow != null) {
            upArrow.setSelected(selected);
        }

        if (downArrow != null) {
            downArrow.setSelected(selected);
        }

        if (leftArrow != null) {
            leftArrow.setSelected(selected);
        }

        if (rightArrow != null) {
            rightArrow.setSelected(selected);
        }
    }
}
