/*
 * Builds a four-way direction pad from child views, with a rotated track and a text label for each
 * direction, and turns touches on it into key press and release messages. bind stores the mapping
 * item and provider, creates a dragger, sets labels and key strings through updateItem, then
 * applies edit mode and scale. Outside edit mode, onTouch turns the finger's offset from the pad
 * centre into an angle and picks at most one direction. updateDirections then sends messages only
 * for directions whose state changed. In edit mode the dragger receives every touch and no key
 * messages are sent.
 */
package app.norsavio;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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

import java.util.Objects;

public final class DirectionPadView2 extends FrameLayout implements
        KeyItemView, View.OnTouchListener {

    @Nullable
    public KeyMappingItem keyItem;
    @Nullable
    public NorsaVioDragger touchHandler;
    @Nullable
    public HalfScreenProvider callback = null;
    public boolean editMode = false;

    @NonNull
    public final GamingContext keySender;
    /**
     * Platform touch slop in pixels; a touch closer than this to the centre on both axes releases
     * all directions instead of choosing one.
     */
    public final int touchSlop;
    /**
     * Pad centre in view coordinates, filled from half the view size on the first non-edit touch
     * and reused afterwards; zero means not yet measured.
     */
    public float centerX = 0;
    public float centerY = 0;
    /**
     * Last state sent for each direction; updateDirections compares new states against these so
     * that a message goes out only on a change.
     */
    public boolean upActive = false;
    public boolean leftActive = false;
    public boolean downActive = false;
    public boolean rightActive = false;

    /**
     * Key strings sent for up, down, left and right; updateItem swaps between the set paired with
     * the W, A, S, D labels and the set paired with the arrow labels.
     */
    public String forwardKey = "87 w";
    public String backKey = "83 s";
    public String leftKey = "65 a";
    public String rightKey = "68 d";

    /**
     * Indexed 0 up, 1 left, 2 down, 3 right, matching the constructor's rotations and gravities
     * and the order used by updateItem and updateDirections.
     */
    public final DirectionKey[] directionKeys = new DirectionKey[4];

    public static class DirectionKey {
        public View background;
        public TextView label;

        public DirectionKey(View background, TextView label) {
            this.background = background;
            this.label = label;
        }

        /**
         * Pressed keys get 9dp padding and 10sp text, and released ones 8dp and 11.5sp, so an
         * active label draws slightly smaller; unit 2 is scaled pixels.
         */
        public void setActive(boolean pressed) {
            this.background.setPressed(pressed);
            this.label.setPressed(pressed);
            int b = DimensionUtils.dpToPx(pressed ? 9 : 8);
            this.label.setPadding(b, b, b, b);
            this.label.setTextSize(2, pressed ? 10 : 11.5f);
        }
    }

    public DirectionPadView2(@NonNull Context context) {
        super(context, null, 0);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        setOnTouchListener(this);
        keySender = GamingUtil.getRuntime(context);

        addDirectionKey(0, 0.0f, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        addDirectionKey(1, 270.0f, Gravity.CENTER_VERTICAL | Gravity.START);
        addDirectionKey(2, 180.0f, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addDirectionKey(3, 90.0f, Gravity.CENTER_VERTICAL | Gravity.END);
    }

    /**
     * Adds a 34 by 44 dp track rotated by degree, then a white label laid over it using a copy of
     * the same params, so both share size, gravity and margins; the pair is stored at index i.
     */
    public final void addDirectionKey(int i, float degree, int gravity) {
        int trackWidth = DimensionUtils.dpToPx(34);
        int trackHeight = DimensionUtils.dpToPx(44);
        View track = new View(getContext());
        track.setBackgroundResource(R.drawable.gaming_icon_key_direction_bg);
        track.setRotation(degree);
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(trackWidth, trackHeight, gravity);
        // Only the side tracks get a 5dp margin on their outer edge; the top and bottom tracks sit
        // flush.
        if (degree == 270.0f) {
            params.leftMargin = DimensionUtils.dpToPx(5);
        } else if (degree == 90.0f) {
            params.rightMargin = DimensionUtils.dpToPx(5);
        }
        addView(track, params);

        TextView labelView = new AppCompatTextView(getContext());
        int paddingPx = DimensionUtils.dpToPx(8);
        labelView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        labelView.setTextColor(0xFFFFFFFF);
        labelView.setTextSize(2, 11.5f);
        labelView.setGravity(gravity);
        addView(labelView, new FrameLayout.LayoutParams(params));
        directionKeys[i] = new DirectionKey(track, labelView);
    }

    @Override
    public final boolean updateItem(KeyMappingItem newItem) {
        // Items failing oneOfType(17, 18) return false before any label or key string changes.
        if (!newItem.oneOfType(17, 18)) {
            return false;
        }

        switch (newItem.type()) {
            case 17:
                directionKeys[0].label.setText("W");
                directionKeys[1].label.setText("A");
                directionKeys[2].label.setText("S");
                directionKeys[3].label.setText("D");
                forwardKey = "87 w";
                backKey = "83 s";
                leftKey = "65 a";
                rightKey = "68 d";
                break;
            case 18:
                directionKeys[0].label.setText("\u2191");
                directionKeys[1].label.setText("\u2190");
                directionKeys[2].label.setText("\u2193");
                directionKeys[3].label.setText("\u2192");
                forwardKey = "38 ArrowUp";
                backKey = "40 ArrowDown";
                leftKey = "37 ArrowLeft";
                rightKey = "39 ArrowRight";
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public KeyItemView bind(KeyMappingItem item, boolean edit, HalfScreenProvider callback) {
        // callback must be stored before setEdit runs, because setEdit builds its click forwarder
        // from it; the result of updateItem is ignored here.
        this.keyItem = item;
        this.callback = callback;
        this.touchHandler = new NorsaVioDragger(item, callback, null);
        updateItem(item);
        setEdit(edit);
        setScale(item.scale);
        return this;
    }

    @Override
    public final void setEdit(boolean edit) {
        editMode = edit;
        // Entering edit mode releases every active direction, which sends release messages, so no
        // key stays held while the pad is dragged.
        if (edit) {
            updateDirections(false, false, false, false);
        }
        KeyClickForwarder cb = null;
        if (edit && callback != null) {
            cb = new KeyClickForwarder(Objects.requireNonNull(callback));
        }
        super.setOnClickListener(cb);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (editMode && touchHandler != null) {
            touchHandler.onTouch(v, event);
            return true;
        }

        if (!editMode) {
            if (centerX == 0) {
                centerX = v.getWidth() / 2.0f;
            }
            if (centerY == 0) {
                centerY = v.getHeight() / 2.0f;
            }
            float currentX = event.getX();
            float currentY = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:

                    // Example: dx 20 and dy -10 give an atan of -26.6 degrees, plus 90 for dx
                    // above zero gives 63.4, plus 180 gives 243.4, the right band; the shifts
                    // place any angle between 0 and 360, with 270 pointing right and 180 up.
                    double dx = currentX - this.centerX;
                    double dy = currentY - this.centerY;
                    double arcTan;
                    if (dx == 0) {
                        // vertical touch: fixed angle whose sign follows dy
                        arcTan = dy > 0 ? 1 : -1;
                    } else {
                        arcTan = Math.atan(dy / dx);
                    }
                    // With dx 0 the fixed angle of 1 or -1 radian becomes plus or minus 57.3
                    // degrees and ends at 327.3 (down) for dy above zero, or 212.7 (up) otherwise.
                    double degree = Math.toDegrees(arcTan);

                    // Inside the slop square all directions are released, which also ends a press
                    // when the finger slides back to the middle.
                    if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        updateDirections(false, false, false, false);
                        break;
                    }

                    if (dx < 0) {
                        degree -= 90;
                    } else {
                        degree += 90;
                    }
                    degree += 180;

                    // The four 90 degree bands cover the whole range, so exactly one direction is
                    // active outside the slop; each band includes its upper bound, so 225 counts
                    // as up and 315 as right.
                    boolean down = degree > 315 || degree <= 45;
                    boolean left = degree > 45 && degree <= 135;
                    boolean up = degree > 135 && degree <= 225;
                    boolean right = degree > 225 && degree <= 315;

                    updateDirections(down, left, up, right);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    updateDirections(false, false, false, false);
                    break;

                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * For each direction whose state differs from the stored one, sends flag 104 when it becomes
     * active or 105 when it becomes inactive, with feedback only on activation; it then restyles
     * all four keys and stores the new states last, so that the comparisons see the previous
     * state.
     */
    public final void updateDirections(boolean down, boolean left, boolean up, boolean right) {
        int input_source = DimensionUtils.inputConfig.source;

        if (downActive != down) {
            if (down) { DimensionUtils.performKeyFeedback(this); }
            int downFlag = down ? 104 : 105;
            keySender.logNow(downFlag, backKey, input_source);
        }
        if (leftActive != left) {
            if (left) { DimensionUtils.performKeyFeedback(this); }
            int leftFlag = left ? 104 : 105;
            keySender.logNow(leftFlag, leftKey, input_source);
        }
        if (upActive != up) {
            if (up) { DimensionUtils.performKeyFeedback(this); }
            int upFlag = up ? 104 : 105;
            keySender.logNow(upFlag, forwardKey, input_source);
        }
        if (rightActive != right) {
            if (right) { DimensionUtils.performKeyFeedback(this); }
            int rightFlag = right ? 104 : 105;
            keySender.logNow(rightFlag, rightKey, input_source);
        }

        directionKeys[0].setActive(up);
        directionKeys[1].setActive(left);
        directionKeys[2].setActive(down);
        directionKeys[3].setActive(right);

        this.downActive = down;
        this.leftActive = left;
        this.upActive = up;
        this.rightActive = right;
    }

    @Override
    public void setScale(int scale) {
        // The scale is written back so that the bound item reflects the view's current scale;
        // nothing is written while unbound.
        GamingUtil.scaleView(this, scale);
        if (keyItem != null) {
            keyItem.scale = scale;
        }
    }

    @Override
    public final void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    /**
     * Creates a 95 dp square pad inside parent at margins derived from the item's x and y; the
     * item is used only for position here and is not bound.
     */
    public static DirectionPadView2 addTo(@NonNull FrameLayout parent, @NonNull KeyMappingItem item) {
        int size = DimensionUtils.dpToPx(95);
        DirectionPadView2 dpad = new DirectionPadView2(parent.getContext());
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(size, size);
        params.topMargin = DimensionUtils.topMarginFor(item.y, size);
        params.leftMargin = DimensionUtils.leftMarginFor(item.x, size);
        parent.addView(dpad, params);
        // A centred pivot makes any scale applied to the pad grow or shrink it around its middle.
        dpad.setPivotX(size / 2.0f);
        dpad.setPivotY(size / 2.0f);
        return dpad;
    }
}
