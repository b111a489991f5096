/*
 * Turns touches on a bound view into mouse or touch commands for the gaming session. attach picks
 * one of four listener types from the MouseType ordinal and installs it on the view. Each listener
 * is an inner class that reads the handler's session and view, so they share that state. The
 * absolute listener asks interceptMouseEvent before each send, letting the runtime plugin consume
 * the event. The multi-touch listener tracks held pointers in the handler's pressedPointers set,
 * which lives as long as the handler, not the listener.
 */
package app.gaming.input.keymap;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.netease.android.cloudgame.gaming.Input.MouseType;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;

import app.gaming.netstats.CommandHelper;
import app.gaming.netstats.GamingContext;
import gaming.mobile.util.DimensionUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import gaming.util.GamingUtil;
import app.log.Logger;

public final class MouseTouchHandler {

    public interface MouseTouchListener extends View.OnTouchListener {
        void reset();
    }

    /**
     * Returns the plugin's answer, and false when there is no session or no plugin, so the caller
     * then sends the command itself.
     */
    public static boolean interceptMouseEvent(MouseTouchHandler handler, int targetId, int pointerCount, float distX, float distY, float x, float y) {
        return handler.session != null && handler.session.getRuntimePlugin() != null
             ? handler.session.getRuntimePlugin().onJoystickMotion(targetId, pointerCount, distX, distY, x, y)
             : false;
    }

    @NonNull
    public MouseType mouseType = MouseType.NONE;
    @Nullable
    public GamingContext session;
    @Nullable
    public View view;
    /**
     * Insertion order is kept, so a cancel releases the remaining pointers in the order they were
     * pressed.
     */
    public final Set<Integer> pressedPointers = new LinkedHashSet<>();
    public MouseTouchListener touchListener = null;

    /**
     * 绑定视图，设置对应模式的触摸监听
     *
     * @param targetView    承接触屏事件的视图
     * @param newMouseType  触屏模式
     */
    public void attach(@Nullable View targetView, MouseType newMouseType) {
        if (targetView == null) {
            return;
        }
        // The session is looked up from the first attached view's context and kept for later
        // attaches.
        if (session == null) {
            session = GamingUtil.getRuntime(targetView.getContext());
        }
        // A repeated request is only logged; the code below still runs and replaces the listener.
        if (mouseType.equals(newMouseType) && targetView.equals(view)) {
            Logger.info("double request skipping");
        }
        // Only a different previous view is cleared and its listener reset; re-attaching the same
        // view just overwrites its touch listener.
        if (!targetView.equals(view) && view != null)  {
            // 新旧视图不相同，清理旧状态
            view.setClickable(false);
            view.setOnTouchListener(null);
            if (touchListener != null) {
                touchListener.reset();
            }
        }
        // The view must be set before the switch, because GestureTouchListener's constructor reads
        // it to build its gesture detector.
        view = targetView;
        view.setClickable(true);
        // Ordinals 0 to 4 map to no listener, absolute, gesture, touchpad and multi-touch; any
        // other ordinal throws IllegalArgumentException after the view has already been made
        // clickable.
        switch (newMouseType.ordinal()) {
            case 0:
                touchListener = null;
                break;
            case 1:
                touchListener = new AbsoluteTouchListener();
                break;
            case 2:
                touchListener = new GestureTouchListener();
                break;
            case 3:
                touchListener = new TouchpadTouchListener();
                break;
            case 4:
                touchListener = new MultiTouchListener();
                break;
            default:
                throw new IllegalArgumentException("nonsupport mouse type");
        }
        view.setOnTouchListener(touchListener);
    }

    // 绝对模式监听
    public final class AbsoluteTouchListener implements MouseTouchListener {

        public float lastX = 0;
        public float lastY = 0;
        /**
         * Negative means not read yet; onTouch fills it from ViewConfiguration on the first event.
         */
        public float touchSlop = -1;
        public long lastDownTime = 0;
        public boolean dragging = false;
        /**
         * Cloud PC requests fix this to false in the constructor. Otherwise it is read from the
         * key mappings on the first touch, and it stays null and is read again on each touch while
         * no mappings exist.
         */
        @Nullable
        public Boolean touchMouseAbsEnabled = null;

        public AbsoluteTouchListener() {
            if (session != null && session.getRequest() != null && session.getRequest().isCloudPc()) {
                touchMouseAbsEnabled = false;
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (touchSlop < 0) {
                touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            }
            // A null value is treated as not enabled by the TRUE checks below.
            if (touchMouseAbsEnabled == null && session != null) {
                KeyMappingResponse.AllKeyMappingResponse allKeyMapping = session.getStats().getLocalStore().allMappings;
                touchMouseAbsEnabled = allKeyMapping != null ? allKeyMapping.isTouchMouseABSEnable() : null;
            }
            float evX = event.getX();
            float evY = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (session != null) {
                        session.setInputConnected(true);
                    }
                    if (session != null) {
                        // The pointer is repositioned when more than 400 ms have passed since the
                        // last down, or when it moved past the touch slop on either axis. Either
                        // way this happens only in absolute mode and only if the plugin does not
                        // consume it. A quick second down near the previous point sends no move.
                        if ((SystemClock.elapsedRealtime() - lastDownTime > 400 || Math.abs(lastX - evX) > touchSlop || Math.abs(lastY - evY) > touchSlop)
                                && DimensionUtils.absoluteMode && !interceptMouseEvent(MouseTouchHandler.this, -1, 2, evX - lastX, evY - lastY, evX, evY)) {
                            DimensionUtils.dispatcher.sendMove(session, 102, 1, DimensionUtils.normalizeX(evX), DimensionUtils.normalizeY(evY));
                        }
                        // When touch-mouse ABS is enabled, the button-0 press is sent only in
                        // absolute mode and marks a drag; otherwise the press is sent on every
                        // down unless the plugin consumes it.
                        if (Boolean.TRUE.equals(touchMouseAbsEnabled)) {
                            if (DimensionUtils.absoluteMode) {
                                if (!interceptMouseEvent(MouseTouchHandler.this, 0, 0, 0, 0, evX, evY)) {
                                    DimensionUtils.dispatcher.sendKey(session, 100, 0, 0, 0, 0);
                                }
                                dragging = true;
                            }
                        } else {
                            if (!interceptMouseEvent(MouseTouchHandler.this, 0, 0, 0, 0, evX, evY)) {
                                DimensionUtils.dispatcher.sendKey(session, 100, 0, 0, 0, 0);
                            }
                        }
                    }
                    // Recorded after the checks above, so the 400 ms window is measured from the
                    // previous down.
                    lastDownTime = SystemClock.elapsedRealtime();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // A lift with two pointers down sends button 2 as a press (100) followed by a
                    // secondary 101; the plugin can consume either half separately.
                    if (event.getPointerCount() == 2 && session != null) {
                        if (!interceptMouseEvent(MouseTouchHandler.this, 2, 0, 0, 0, event.getX(), event.getY())) {
                            DimensionUtils.dispatcher.sendKey(session, 100, 2, 0, 0, 0);
                        }
                        if (session.getRuntimePlugin() == null
                                || !session.getRuntimePlugin().onTouchAxis(2, 1, 0, 0, event.getX(), event.getY())) {
                            DimensionUtils.dispatcher.sendMouseEventSecondary(session, 101, 2, 0, 0, 0);
                        }
                    }
                    if (session != null) {
                        if (Boolean.TRUE.equals(touchMouseAbsEnabled)) {
                            // dragging lets the release go out even if absolute mode was switched
                            // off after the press.
                            if (DimensionUtils.absoluteMode || dragging) {
                                if (!interceptMouseEvent(MouseTouchHandler.this, 0, 1, 0, 0, event.getX(), event.getY())) {
                                    DimensionUtils.dispatcher.sendKey(session, 101, 0, 0, 0, 0);
                                }
                                dragging = false;
                            }
                        } else {
                            if (!interceptMouseEvent(MouseTouchHandler.this, 0, 1, 0, 0, event.getX(), event.getY())) {
                                DimensionUtils.dispatcher.sendKey(session, 101, 0, 0, 0, 0);
                            }
                        }
                    }
                    // Returning here skips the position update at the end, so the next down
                    // compares against the last down or move position.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!DimensionUtils.absoluteMode) {
                        double deltaX = evX - lastX;
                        double deltaY = evY - lastY;
                        lastX = evX;
                        lastY = evY;
                        // In relative mode the delta is scaled by 2880 times density over the
                        // screen width; for example, a 10 px move at density 3 on a 1080 px wide
                        // screen gives 80. With an unknown width the raw delta is used.
                        int scaledX = (int) (DimensionUtils.screenWidth > 0 ? deltaX * 1440.0 * 2.0 * DimensionUtils.density / DimensionUtils.screenWidth : deltaX);
                        // Each axis is clamped to -254..255; for example, a scaled 800 is sent as
                        // 255.
                        int offX = scaledX > 255 ? 255 : Math.max(scaledX, -254);
                        // The vertical factor is 960; for example, 10 px at density 3 on a 2400 px
                        // tall screen gives 12.
                        int scaledY = (int) (DimensionUtils.screenHeight > 0 ? deltaY * 480.0 * 2.0 * DimensionUtils.density / DimensionUtils.screenHeight : deltaY);
                        int offY = scaledY > 255 ? 255 : Math.max(scaledY, -254);
                        // Moves that round to zero on both axes send nothing, but the last
                        // position is still updated.
                        if (offX != 0 || offY != 0) {
                            if (!interceptMouseEvent(MouseTouchHandler.this, -1, 2, (float) deltaX, (float) deltaY, evX, evY)) {
                                DimensionUtils.dispatcher.sendMove(session, 102, 0, offX, offY);
                            }
                        }
                    } else {
                        // At least one coordinate must change; a move that changes neither sends
                        // nothing.
                        if (lastX != evX || lastY != evY) {
                            if (!interceptMouseEvent(MouseTouchHandler.this, -1, 2, evX - lastX, evY - lastY, evX, evY)) {
                                DimensionUtils.dispatcher.sendMove(session, 102, 1, DimensionUtils.normalizeX(evX), DimensionUtils.normalizeY(evY));
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_SCROLL:
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    // Hover, scroll and button actions are not consumed, leaving them to other
                    // handlers.
                    return false;
                default:
                    // Other actions, such as a second pointer going down, are consumed without
                    // updating the last position.
                    return true;
            }
            lastX = evX;
            lastY = evY;
            return true;
        }

        @Override
        public void reset() {}
    };

    // 多点模式监听
    public final class MultiTouchListener implements MouseTouchListener {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public final boolean onTouch(View v, MotionEvent event) {
            // The plugin sees the whole event first; if it consumes it, nothing is logged and
            // pressedPointers is unchanged.
            if (session != null && session.getRuntimePlugin() != null && session.getRuntimePlugin().onTouchEvent(event)) {
                return true;
            }
            int action = event.getActionMasked();
            int index = event.getActionIndex();
            int id = event.getPointerId(index);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (session != null) {
                        session.setInputConnected(false);
                    }
                    float x = event.getX(index);
                    float y = event.getY(index);
                    if (session != null) {
                        // Code 1 carries the normalized position and the id of the pointer that
                        // went down.
                        session.logNow(1, DimensionUtils.normalizeX(x), DimensionUtils.normalizeY(y), id);
                    }
                    pressedPointers.add(id);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                // Code 3 is logged for the lifted pointer, which is then removed from
                // pressedPointers.
                case MotionEvent.ACTION_POINTER_UP: {
                    float x = event.getX(index);
                    float y = event.getY(index);
                    if (session != null) {
                        session.logNow(3, DimensionUtils.normalizeX(x), DimensionUtils.normalizeY(y), id);
                    }
                    pressedPointers.remove(id);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    float x = event.getX(index);
                    float y = event.getY(index);
                    pressedPointers.remove(id);
                    // Every still-held pointer gets a code 3 at the cancelled pointer's position,
                    // then the set is emptied and code 4 is logged for the action pointer.
                    for (Integer pointer : pressedPointers) {
                        if (session != null) {
                            session.logNow(3, DimensionUtils.normalizeX(x), DimensionUtils.normalizeY(y), pointer);
                        }
                    }
                    pressedPointers.clear();
                    if (session != null) {
                        session.logNow(4, DimensionUtils.normalizeX(x), DimensionUtils.normalizeY(y), id);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int size = event.getPointerCount();
                    // A move event can batch several pointers, so code 2 is logged for each one
                    // with its own id and position.
                    for (int i = 0; i < size; i++) {
                        int idOfMove = event.getPointerId(i);
                        float x = event.getX(i);
                        float y = event.getY(i);
                        if (session != null) {
                            session.logNow(2, DimensionUtils.normalizeX(x), DimensionUtils.normalizeY(y), idOfMove);
                        }
                    }
                    break;
                }
            }
            return true;
        }

        @Override
        public void reset() {}
    };

    // 手势模式监听
    public final class GestureTouchListener implements MouseTouchListener {

        public float lastX = 0;
        public float lastY = 0;
        /**
         * Id of the pointer whose movement drives the cursor; it is replaced when that pointer
         * leaves the event.
         */
        public int pointerId = -1;
        public boolean longPressed = false;
        @Nullable
        public GestureDetectorCompat gestureDetector;

        /**
         * Without a bound view no detector is built, and onTouch then skips gesture detection.
         */
        public GestureTouchListener() {
            if (view == null) {
                return;
            }
            gestureDetector = new GestureDetectorCompat(view.getContext(), new GestureDetector.OnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    // The press is sent only when the event's time equals its down time.
                    if (e.getEventTime() != e.getDownTime()) {
                        return;
                    }
                    longPressed = true;
                    // The button-0 press sent here is released in onTouch when a pointer lifts
                    // with longPressed set.
                    DimensionUtils.dispatcher.sendKey(session, 100, 0, 0, 0, 0);
                    if (view != null) {
                        DimensionUtils.performHaptic(view);
                    }
                }

                @Override
                public boolean onSingleTapUp(@NonNull MotionEvent e) {
                    // A tap sends a full button-0 click: a press (100) followed by a secondary
                    // 101.
                    DimensionUtils.dispatcher.sendKey(session, 100, 0, 0, 0, 0);
                    DimensionUtils.dispatcher.sendMouseEventSecondary(session, 101, 0, 0, 0, 0);
                    return false;
                }

                @Override
                public boolean onDown(@NonNull MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }

                @Override
                public void onShowPress(@NonNull MotionEvent e) {
                }

                @Override
                public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }
            });
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Touchpad events still drive the switch below, but they return false and never reach
            // the gesture detector.
            boolean isTouchpad = CommandHelper.isTouchpadDevice(event.getDevice());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (session != null) {
                        session.setInputConnected(!isTouchpad);
                    }
                    int index = event.getActionIndex();
                    pointerId = event.getPointerId(index);
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                    // A new gesture clears the long-press flag, so the next lift sends a release
                    // only if onLongPress fires again.
                    longPressed = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveIndex = event.findPointerIndex(pointerId);
                    // When the tracked pointer has lifted, the last position is rebased to the new
                    // pointer, so this move yields a zero delta instead of a jump.
                    if (moveIndex == -1) {
                        // pointerId 变化时，更新lastX 和lastY
                        lastX = event.getX();
                        lastY = event.getY();
                        moveIndex = event.getActionIndex();
                        pointerId = event.getPointerId(moveIndex);
                    }
                    float evX = event.getX(moveIndex);
                    float evY = event.getY(moveIndex);
                    double deltaX = evX - lastX;
                    double deltaY = evY - lastY;
                    lastX = evX;
                    lastY = evY;
                    // DimensionUtils.deltaX and deltaY convert the pixel delta, and a move is sent
                    // only when either result is nonzero.
                    int offX = DimensionUtils.deltaX(deltaX);
                    int offY = DimensionUtils.deltaY(deltaY);
                    if (offX != 0 || offY != 0) {
                        DimensionUtils.dispatcher.sendMove(session, 102, 0, offX, offY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_POINTER_UP:
                    // A lift with two pointers down sends button 2 as a press followed by a
                    // secondary 101.
                    if (event.getPointerCount() == 2) {
                        if (session != null) {
                            DimensionUtils.dispatcher.sendKey(session, 100, 2, 0, 0, 0);
                            DimensionUtils.dispatcher.sendMouseEventSecondary(session, 101, 2, 0, 0, 0);
                        }
                    }
                    if (longPressed) {
                        if (session != null) {
                            DimensionUtils.dispatcher.sendKey(session, 101, 0, 0, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_SCROLL:
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    // These actions return before the detector, so they are neither consumed nor
                    // seen as gestures.
                    return false;
            }
            if (isTouchpad) {
                return false;
            }
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }

        @Override
        public void reset() {
            // Dropping the detector stops tap and long-press detection for this listener; moves
            // and lifts are still handled.
            if (gestureDetector != null) {
                gestureDetector = null;
            }
        }
    }

    /**
     * Relative touchpad mode: logs code 112 on down, a scaled delta as code 113 on move, and code
     * 114 on up or cancel.
     */
    @Deprecated
    public final class TouchpadTouchListener implements MouseTouchListener {

        public float lastX = 0;
        public float lastY = 0;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            float evX = event.getX();
            float evY = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = evX;
                    lastY = evY;
                    if (session != null) {
                        session.logNow(112, 0, 2);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    double deltaX = evX - lastX;
                    double deltaY = evY - lastY;
                    lastX = evX;
                    lastY = evY;
                    if (session != null) {
                        // The X delta is scaled by 640 times density over the screen width, and Y
                        // by 360 over the height, before scaleDelta. For example, 10 px at density
                        // 3 on a 1080 px width gives about 17.8. An unknown dimension gives 0.
                        session.logNow(113, 0, 2, DimensionUtils.scaleDelta(DimensionUtils.screenWidth > 0 ? deltaX * 16.0 * 10.0 * 2.0 * 2.0 * DimensionUtils.density / DimensionUtils.screenWidth : 0.0), DimensionUtils.scaleDelta(DimensionUtils.screenHeight > 0 ? deltaY * 9.0 * 10.0 * 2.0 * 2.0 * DimensionUtils.density / DimensionUtils.screenHeight : 0.0));
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    // There is no break here, so an up also runs the cancel branch and logs code
                    // 114.
                    v.performClick();
                case MotionEvent.ACTION_CANCEL:
                    if (session != null) {
                        session.logNow(114, 0, 2);
                    }
                    return true;
            }
            // Other actions, including pointer down and up, are not consumed.
            return false;
        }

        @Override
        public void reset() {
        }
    };
}
