/*
 * Turns Android mouse, gamepad and key events into reports on a bound GamingContext. bind must run
 * first, because mouse handling returns false while the listener is null. handleGenericMotion
 * reads the axes as relative deltas. It then either moves a local cursor image created by
 * attachCursorView and sends absolute remote coordinates, or forwards the deltas.
 * handleCaptureMotion requests pointer capture and sends absolute coordinates. Both motion
 * handlers set the button-down flags kept in mouseHelper.
 */
package app.gaming.input.keymap;

import android.os.Build;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.R;

import app.gaming.netstats.GamingContext;
import app.gaming.netstats.CommandHelper;
import gaming.mobile.util.DimensionUtils;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.util.StringUtils2;

import gaming.util.GamingUtil;

/**
 * 输入事件控制器
 */
@SuppressWarnings("checkstyle:MissingJavadocMethod")
public final class GamingInputHandler {
    /**
     * Receives every gamepad motion and key event together with the current listener, which may
     * still be null if bind has not run.
     */
    public final InputEventMapper pointerHelper = new InputEventMapper();
    /**
     * Shared mouse state: the three button-down flags, the one-time unsupported-mouse toast flag
     * and the cursor overlay in wheelState; both motion handlers set these flags.
     */
    public final BackKeyHandler mouseHelper = new BackKeyHandler();

    /**
     * Set only by bind; while it is null, every mouse path returns false.
     */
    @Nullable
    public GamingContext listener = null;
    /**
     * Derived in bind from the request; when true, only gamepad input is forwarded.
     */
    public boolean gamePadOnly = false;

    /**
     * Creates the cursor image once per overlay; a second call finds cursorView set and does
     * nothing, so the view is added and the overlay is registered on the event bus only the first
     * time. The view must be a FrameLayout or the cast throws.
     */
    public final void attachCursorView(View view) {
        MouseCursorOverlay cursor = mouseHelper.wheelState;
        if (cursor.cursorView == null) {
            FrameLayout layout = (FrameLayout) view;
            layout.setTag(cursor);
            cursor.cursorView = new ImageView(layout.getContext());
            cursor.cursorView.setImageResource(R.drawable.gaming_default_mouse);
            // Initial visibility follows the overlay's current flag, so a cursor marked visible
            // before attachment appears right away.
            cursor.cursorView.setVisibility(cursor.visible ? View.VISIBLE : View.GONE);
            // The image is a square of maxCursorSize; its position is later set through topMargin
            // and leftMargin in handleGenericMotion.
            layout.addView(cursor.cursorView, new FrameLayout.LayoutParams(
                cursor.maxCursorSize, cursor.maxCursorSize));

            ((EventBus2) EventBusHolder.eventBus).register(cursor);
        }
    }

    /**
     * AXIS_X and AXIS_Y are read here as relative deltas and scaled. Once the three guards pass,
     * it returns true for every action, even ones it ignores.
     */
    public final boolean handleGenericMotion(View view, MotionEvent event) {
        if (event == null || event.getDevice() == null) {
            return false;
        }
        // 仅手柄模式下不处理
        if (gamePadOnly) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        int deltaX = DimensionUtils.scaleDeltaX(event.getAxisValue(MotionEvent.AXIS_X));
        int deltaY = DimensionUtils.scaleDeltaY(event.getAxisValue(MotionEvent.AXIS_Y));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each held button sends press code 100 with index 0 for primary, 1 for tertiary
                // and 2 for secondary, and its flag is set so the release branch knows to report
                // it.
                if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0) {
                    mouseHelper.leftButtonDown = true;
                    listener.logNow(100, 0, 0, deltaX, deltaY, StringUtils2.getInputSource(event));
                }
                if ((event.getButtonState() & MotionEvent.BUTTON_TERTIARY) != 0) {
                    mouseHelper.middleButtonDown = true;
                    listener.logNow(100, 1, 0, deltaX, deltaY, StringUtils2.getInputSource(event));
                }
                if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
                    mouseHelper.rightButtonDown = true;
                    listener.logNow(100, 2, 0, deltaX, deltaY, StringUtils2.getInputSource(event));
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // All five conditions must hold for the soft-cursor path; otherwise the local
                // cursor is hidden and raw deltas are sent.
                MouseCursorOverlay cursor = mouseHelper.wheelState;
                // 软件光标可用时移动本地光标并发送绝对坐标
                if (DimensionUtils.softCursorEnabled && DimensionUtils.softCursorReady
                        && cursor.cursorView != null && ViewCompat.isAttachedToWindow(cursor.cursorView)
                        && !TextUtils.isEmpty(DimensionUtils.cursorStyle)) {
                    if (cursor.cursorView != null) {
                        listener.setInputConnected(false);
                        FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) cursor.cursorView.getLayoutParams();
                        if (layoutParams != null) {
                            // Deltas accumulate into the overlay's float position, which is then
                            // limited: X through clampX, Y to the range 0 to viewHeight. With
                            // viewHeight 1080, 1070 + 20 gives 1080, and 5 - 10 gives 0.
                            cursor.cursorX += deltaX;
                            cursor.cursorY += deltaY;
                            cursor.cursorX = DimensionUtils.clampX(cursor.cursorX);
                            cursor.cursorY = cursor.cursorY < 0.0F
                                ? 0.0F : Math.min(cursor.cursorY, DimensionUtils.viewHeight);
                            // Margins truncate the float position, so 12.7 places the image at 12.
                            layoutParams.topMargin = (int) cursor.cursorY;
                            layoutParams.leftMargin = (int) cursor.cursorX;
                            cursor.cursorView.setLayoutParams(layoutParams);
                        }
                        cursor.setCursorVisible(true);
                        cursor.updateCursorImage();
                    }
                    // Sends move code 102 in mode 1 with the cursor position plus the hotspot
                    // offset mapped to remote coordinates, so the remote point is the hotspot
                    // inside the image rather than its top-left corner.
                    listener.logNow(102, 1,
                        DimensionUtils.toRemoteX(cursor.cursorX + cursor.hotspotX),
                        DimensionUtils.toRemoteY(cursor.cursorY + cursor.hotspotY),
                        StringUtils2.getInputSource(event));
                } else {
                    cursor.setCursorVisible(false);
                    listener.setInputConnected(true);
                    // Mode 0 carries the scaled deltas instead of a position.
                    listener.logNow(102, 0, deltaX, deltaY, StringUtils2.getInputSource(event));
                }
                break;
            }
            case MotionEvent.ACTION_SCROLL:
                // Scroll code 103 in mode 0; the vertical scroll value is truncated to int, so 0.5
                // becomes 0 and -1.5 becomes -1.
                listener.logNow(103, 0, deltaX, deltaY,
                    (int) event.getAxisValue(MotionEvent.AXIS_VSCROLL), StringUtils2.getInputSource(event));
                break;
            // All four actions report every button still flagged with release code 101 and zero
            // coordinates; each flag is cleared as it is reported, so a second release event sends
            // nothing.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                if (mouseHelper.leftButtonDown) {
                    mouseHelper.leftButtonDown = false;
                    listener.logNow(101, 0, 0, 0, 0, StringUtils2.getInputSource(event));
                }
                if (mouseHelper.middleButtonDown) {
                    mouseHelper.middleButtonDown = false;
                    listener.logNow(101, 1, 0, 0, 0, StringUtils2.getInputSource(event));
                }
                if (mouseHelper.rightButtonDown) {
                    mouseHelper.rightButtonDown = false;
                    listener.logNow(101, 2, 0, 0, 0, StringUtils2.getInputSource(event));
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Gamepads go straight to pointerHelper, mouse events become absolute remote coordinates, and
     * touch devices and other devices return false.
     */
    public final boolean handleCaptureMotion(View view, MotionEvent event) {
        if (event == null || event.getDevice() == null) {
            return false;
        }
        InputDevice device = event.getDevice();
        // Gamepads are checked before gamePadOnly, so they still reach pointerHelper in gamepad-only
        // mode.
        if (CommandHelper.isGamepadDevice(device)) {
            return pointerHelper.onInputEvent(listener, event);
        }
        // 仅手柄模式下不处理
        if (gamePadOnly) {
            return false;
        }
        if (CommandHelper.isMouseDevice(device)) {
            if (listener == null) {
                return false;
            }
            boolean captured;
            // Pointer capture needs API 26; below that, captured stays false and input-connected
            // is switched off on every mouse event.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                captured = false;
            } else {
                // Capture is requested only when it is not already held; on API 26 and above,
                // captured is true even if the request has not yet taken effect.
                if (!view.hasPointerCapture()) {
                    view.requestPointerCapture();
                }
                captured = true;
            }
            // 无法捕获指针时只提示一次
            if (!captured) {
                listener.setInputConnected(false);
                // The flag lives in mouseHelper and is never reset here, so the toast shows at
                // most once for this handler.
                if (!mouseHelper.unsupportedToastShown) {
                    mouseHelper.unsupportedToastShown = true;
                    GamingUtil.showToast(R.string.physical_mouse_unsupport_toast, 1);
                }
            }
            // Unlike in handleGenericMotion, these are absolute axis values mapped to remote
            // coordinates.
            int x = DimensionUtils.toRemoteX(event.getAxisValue(MotionEvent.AXIS_X));
            int y = DimensionUtils.toRemoteY(event.getAxisValue(MotionEvent.AXIS_Y));
            switch (event.getActionMasked()) {
                // Down, up and move are consumed without sending anything; presses arrive through
                // the button actions below.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    mouseHelper.releaseButtons(listener, x, y, event);
                    break;
                // Hover move first releases any held buttons, then sends move code 102 in mode 1
                // with the absolute position.
                case MotionEvent.ACTION_HOVER_MOVE:
                    mouseHelper.releaseButtons(listener, x, y, event);
                    listener.logNow(102, 1, x, y, StringUtils2.getInputSource(event));
                    break;
                case MotionEvent.ACTION_SCROLL:
                    listener.logNow(103, 1, x, y,
                        (int) event.getAxisValue(MotionEvent.AXIS_VSCROLL), StringUtils2.getInputSource(event));
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                    break;
                // Uses the same button mapping as handleGenericMotion, but passes 1 as the third
                // argument and the absolute position instead of zero deltas.
                case MotionEvent.ACTION_BUTTON_PRESS:
                    if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0) {
                        mouseHelper.leftButtonDown = true;
                        listener.logNow(100, 0, 1, x, y, StringUtils2.getInputSource(event));
                    }
                    if ((event.getButtonState() & MotionEvent.BUTTON_TERTIARY) != 0) {
                        mouseHelper.middleButtonDown = true;
                        listener.logNow(100, 1, 1, x, y, StringUtils2.getInputSource(event));
                    }
                    if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
                        mouseHelper.rightButtonDown = true;
                        listener.logNow(100, 2, 1, x, y, StringUtils2.getInputSource(event));
                    }
                    break;
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    mouseHelper.releaseButtons(listener, x, y, event);
                    break;
                // Unlisted actions return false, so the event is not reported as consumed.
                default:
                    return false;
            }
            return true;
        } else if (CommandHelper.isTouchDevice(device)) {
            return false;
        } else if (CommandHelper.isGamepadDevice(device)) {
            return pointerHelper.onInputEvent(listener, event);
        }
        return false;
    }

    /**
     * Routes gamepad keys to pointerHelper and the back key to handleBackKey, and consumes DPAD up
     * and down; touch devices and all other keys return false.
     */
    public final boolean handleKeyEvent(KeyEvent event) {
        if (event == null || event.getDevice() == null) {
            return false;
        }
        InputDevice device = event.getDevice();
        // Gamepads come first, then the gamePadOnly check. Only after that are other keys
        // routed by device and key code.
        if (CommandHelper.isGamepadDevice(device)) {
            return pointerHelper.onInputEvent(listener, event);
        }
        if (gamePadOnly) {
            return false;
        }
        if (CommandHelper.isGamepadDevice(device)) {
            return pointerHelper.onInputEvent(listener, event);
        } else if (CommandHelper.isTouchDevice(device)) {
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Handle back key
            return BackKeyHandler.handleBackKey(listener, event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
            || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // 消耗方向键上下事件
            return true;
        }
        return false;
    }

    /**
     * Must run before mouse input is forwarded. The listener must be non-null because getRequest
     * is called on it, and a null request leaves gamePadOnly false.
     */
    public final void bind(GamingContext listener) {
        this.listener = listener;
        gamePadOnly = listener.getRequest() != null && listener.getRequest().onlyGamePad;
    }
}
