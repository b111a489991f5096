/*
 * Translates gamepad input events into logNow commands, remembering the last axis values so that
 * stick and trigger commands go out only when a value changes. Motion events feed brake and gas as
 * thresholded buttons 6 and 7, both sticks as command 113, and the hat axes as buttons 12 to 15.
 * Key events are mapped to button numbers and sent as 112 on down or 114 otherwise. Stick
 * positions stored by motion events are re-sent when the left thumb button changes state, and
 * events from a device the registry can't resolve are rejected.
 */
package app.gaming.input.keymap;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.gaming.netstats.CommandHelper;
import app.gaming.netstats.GamingContext;
import gaming.mobile.util.DimensionUtils;

public final class InputEventMapper {
    public float lastLeftTrigger = 0;
    public float lastRightTrigger = 0;
    public float lastLeftStickX = 0;
    public float lastLeftStickY = 0;
    public float lastRightStickX = 0;
    public float lastRightStickY = 0;
    public float lastHatX = 0;
    public float lastHatY = 0;
    public boolean hatXPressed = false;
    public boolean hatYPressed = false;

    /**
     * Returns false for a null context, an unresolvable device, or an event that is neither motion
     * nor key; every motion or key event that passes these checks returns true.
     */
    public final boolean onInputEvent(GamingContext gamingContext, InputEvent inputEvent) {
        if (gamingContext == null) {
            return false;
        }
        int deviceId = inputEvent.getDeviceId();
        CommandHelper iInputController = gamingContext.getCommandHelper();
        CommandHelper.Device device = iInputController.deviceRegistry.devices.get(deviceId);
        // An unknown device gets one chance to be registered before the event is dropped
        if (device == null && iInputController.deviceRegistry.addDevice(deviceId)) {
            device = iInputController.deviceRegistry.devices.get(deviceId);
        }
        if (device == null) {
            return false;
        }

        if (inputEvent instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) inputEvent;
            float brakeValue = motionEvent.getAxisValue(MotionEvent.AXIS_BRAKE);
            float gasValue = motionEvent.getAxisValue(MotionEvent.AXIS_GAS);
            // The brake axis is compared with lastHatX, which holds the previous brake value.
            // Every change that ends above 0.25 sends 112 for button 6, so going from 0.3 to 0.5
            // sends it again; a drop to 0.25 or below sends 114 only if hatXPressed was set, then
            // clears it.
            if (Float.compare(brakeValue, lastHatX) != 0) {
                if (brakeValue > 0.25f) {
                    gamingContext.logNow(112, 0, 0, 6);
                    hatXPressed = true;
                } else if (hatXPressed) {
                    gamingContext.logNow(114, 0, 0, 6);
                    hatXPressed = false;
                }
            }
            // Same scheme for the gas axis as button 7, with lastHatY holding its previous value
            // and hatYPressed its pressed state.
            if (Float.compare(gasValue, lastHatY) != 0) {
                if (gasValue > 0.25f) {
                    gamingContext.logNow(112, 0, 0, 7);
                    hatYPressed = true;
                } else if (hatYPressed) {
                    gamingContext.logNow(114, 0, 0, 7);
                    hatYPressed = false;
                }
            }
            // Stored only after both checks, so each comparison above uses the value from the
            // previous event.
            lastHatY = gasValue;
            lastHatX = brakeValue;

            float leftX = motionEvent.getAxisValue(MotionEvent.AXIS_X);
            float leftY = motionEvent.getAxisValue(MotionEvent.AXIS_Y);
            // Raw floats are compared and stored, and only the sent values pass through
            // toStickValue. Stick index 1 is the X/Y pair; index 2 below is the Z/RZ pair.
            if (Float.compare(leftX, lastLeftStickX) != 0 || Float.compare(leftY, lastLeftStickY) != 0) {
                gamingContext.logNow(113,
                        0,
                        1,
                        DimensionUtils.toStickValue(leftX),
                        DimensionUtils.toStickValue(leftY)
                );
            }
            lastLeftStickX = leftX;
            lastLeftStickY = leftY;

            float rightX = motionEvent.getAxisValue(MotionEvent.AXIS_Z);
            float rightY = motionEvent.getAxisValue(MotionEvent.AXIS_RZ);
            if (Float.compare(rightX, lastRightStickX) != 0 || Float.compare(rightY, lastRightStickY) != 0) {
                gamingContext.logNow(113,
                        0,
                        2,
                        DimensionUtils.toStickValue(rightX),
                        DimensionUtils.toStickValue(rightY)
                );
            }
            lastRightStickX = rightX;
            lastRightStickY = rightY;

            // Hat X of exactly -1 or 1 sends 112 for button 14 or 15 on every motion event, not
            // only on change. A value of 0 sends 114 for whichever side lastLeftTrigger, the
            // previous hat X, held. Fractional values send nothing but are still stored. Buttons
            // 12 to 15 match the D-pad key codes mapped below.
            float hatX = motionEvent.getAxisValue(MotionEvent.AXIS_HAT_X);
            if (Float.compare(hatX, -1.0f) == 0) {
                gamingContext.logNow(112, 0, 0, 14);
            } else if (Float.compare(hatX, 1.0f) == 0) {
                gamingContext.logNow(112, 0, 0, 15);
            } else if (Float.compare(hatX, 0.0f) == 0) {
                if (Float.compare(lastLeftTrigger, -1.0f) == 0) {
                    gamingContext.logNow(114, 0, 0, 14);
                } else if (Float.compare(lastLeftTrigger, 1.0f) == 0) {
                    gamingContext.logNow(114, 0, 0, 15);
                }
            }
            lastLeftTrigger = hatX;

            // Hat Y follows the same rule with buttons 12 and 13, using lastRightTrigger as its
            // previous value.
            float hatY = motionEvent.getAxisValue(MotionEvent.AXIS_HAT_Y);
            if (Float.compare(hatY, -1.0f) == 0) {
                gamingContext.logNow(112, 0, 0, 12);
            } else if (Float.compare(hatY, 1.0f) == 0) {
                gamingContext.logNow(112, 0, 0, 13);
            } else if (Float.compare(hatY, 0.0f) == 0) {
                if (Float.compare(lastRightTrigger, -1.0f) == 0) {
                    gamingContext.logNow(114, 0, 0, 12);
                } else if (Float.compare(lastRightTrigger, 1.0f) == 0) {
                    gamingContext.logNow(114, 0, 0, 13);
                }
            }
            lastRightTrigger = hatY;
            return true;
        } else if (!(inputEvent instanceof KeyEvent)) {
            return false;
        } else {
            KeyEvent keyEvent = (KeyEvent) inputEvent;
            // Only the first down of a left thumb press passes, the one whose event time equals
            // its down time. Later downs are swallowed but reported as handled, so holding the
            // button neither resends the press nor resends stick positions.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBL &&
                    keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                    keyEvent.getDownTime() != keyEvent.getEventTime()) {
                return true;
            }
            int action = keyEvent.getAction();
            // Any action other than ACTION_DOWN sends 114.
            int command = action != KeyEvent.ACTION_DOWN ? 114 : 112;
            int keyCode = keyEvent.getKeyCode();
            int button;
            // Example: KEYCODE_BUTTON_A going down sends logNow(112, 0, 0, 0). Back and Select
            // both map to 8, and a key code with no case passes through unchanged as the button
            // number.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    button = 8;
                    break;
                case KeyEvent.KEYCODE_BUTTON_A:
                    button = 0;
                    break;
                case KeyEvent.KEYCODE_BUTTON_B:
                    button = 1;
                    break;
                case KeyEvent.KEYCODE_BUTTON_X:
                    button = 2;
                    break;
                case KeyEvent.KEYCODE_BUTTON_Y:
                    button = 3;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    button = 12;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    button = 13;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    button = 14;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    button = 15;
                    break;
                default:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BUTTON_L1:
                            button = 4;
                            break;
                        case KeyEvent.KEYCODE_BUTTON_R1:
                            button = 5;
                            break;
                        case KeyEvent.KEYCODE_BUTTON_L2:
                            button = 6;
                            break;
                        case KeyEvent.KEYCODE_BUTTON_R2:
                            button = 7;
                            break;
                        case KeyEvent.KEYCODE_BUTTON_THUMBL:
                            button = 10;
                            break;
                        case KeyEvent.KEYCODE_BUTTON_THUMBR:
                            button = 11;
                            break;
                        case KeyEvent.KEYCODE_BUTTON_START:
                            button = 9;
                            break;
                        case KeyEvent.KEYCODE_BUTTON_SELECT:
                            button = 8;
                            break;
                        default:
                            button = keyCode;
                            break;
                    }
            }
            gamingContext.logNow(
                    command,
                    0,
                    0,
                    button);
            // After a left thumb press or release, the stored stick positions are sent again. Each
            // stick is sent only if one of its components lies outside ±1e-8, and the left stick
            // goes before the right.
            if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BUTTON_THUMBL) {
                return true;
            }
            // 手柄适配
            if (lastLeftStickX >= 1e-08f || lastLeftStickX <= -1e-08f
                    || lastLeftStickY >= 1e-08f || lastLeftStickY <= -1e-08f) {
                gamingContext.logNow(
                        113,
                        0,
                        1,
                        DimensionUtils.toStickValue(lastLeftStickX),
                        DimensionUtils.toStickValue(lastLeftStickY));
            }
            // The right stick is skipped when both of its components lie within ±1e-8 of zero;
            // this is the same test as for the left stick, written in negated form.
            if (!(lastRightStickX >= 1e-08f) && !(lastRightStickX <= -1e-08f)
                    && !(lastRightStickY >= 1e-08f) && !(lastRightStickY <= -1e-08f)) {
                return true;
            }
            gamingContext.logNow(
                    113,
                    0,
                    2,
                    DimensionUtils.toStickValue(lastRightStickX),
                    DimensionUtils.toStickValue(lastRightStickY));
            return true;
        }
    }
}
