/*
 * Translates mapped key, touch, axis and joystick input into events for the game session, but only
 * while the GamingContext's current request is a WL game. Otherwise each handler returns false.
 * Key items are resolved by name to a KeyInfo and dispatched on its type. Type 0 goes through
 * sender.logNow with a down or up code. Types 2 to 4 go through sendInput with device codes 8194
 * to 8196 and action 1 on down, 0 on up. Types 5 and 6 go through the KeyMouseState. Touch events
 * go straight to WLCGConfig.
 */
package obrevo.input;

import android.view.MotionEvent;

import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.eldanex.gamesdk.WLCGConfig;

import gaming.mobile.core.input.keyboard.keys.KeyInfo;
import app.cloud.gaming.core.game.keyboard.KeyboardHelper;
import app.gaming.netstats.GamingContext;
import app.gaming.input.KeyEventHandler;

import gaming.util.GamingUtil;

public final class KeyMouseHandler implements KeyEventHandler {
    public final GamingContext sender;
    /**
     * keyState is the KeyboardHelper.DEFAULT instance itself, not a state created for this
     * handler.
     */
    public final KeyboardHelper.KeyMouseState keyState;

    public KeyMouseHandler(GamingContext gamingContext) {
        this.sender = gamingContext;
        this.keyState = KeyboardHelper.DEFAULT;
    }

    @Override
    public boolean onKeyDown(KeyMappingItem keyMappingItem, float x, float y) {
        if (!isWlGameActive()) {
            return false;
        }
        // A null item is consumed without sending anything while the game is active.
        if (keyMappingItem == null) {
            return true;
        }

        KeyInfo keyInfo = GamingUtil.getKeyInfo(keyMappingItem.name);
        // Types not listed here send nothing but are still reported as handled.
        switch (keyInfo.type) {
            case 0:
                int action = 104;
                // A modifier is added to pressedKeys on key-down and removed on key-up. In both
                // cases flush runs before the key itself is logged.
                if (GamingUtil.isModifierKey(keyInfo.keyCode)) {
                    KeyboardHelper.KeyMouseState state = keyState;
                    state.pressedKeys.add(keyMappingItem);
                    state.flush();
                }
                sender.logNow(action, keyInfo.keyCode, keyInfo.extra, keyState.id);
                break;
            // Type 10 sends code 114 with the key code in the last argument and returns early.
            case 10:
                sender.logNow(114, 0, 0, keyInfo.keyCode);
                return true;
            case 2:
                sendInput(8194, 1, 0.0F, 0.0F, x, y);
                break;
            case 3:
                sendInput(8195, 1, 0.0F, 0.0F, x, y);
                break;
            case 4:
                sendInput(8196, 1, 0.0F, 0.0F, x, y);
                break;
            case 5:
                // Types 5 and 6 send the same +1 or -1 on both key-down and key-up, so one
                // press-and-release sends the value twice.
                keyState.send(sender, 103, 0, 0, 0, 1);
                break;
            case 6:
                keyState.send(sender, 103, 0, 0, 0, -1);
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(KeyMappingItem keyMappingItem, float x, float y) {
        if (!isWlGameActive()) {
            return false;
        }
        if (keyMappingItem == null) {
            return true;
        }

        KeyInfo keyInfo = GamingUtil.getKeyInfo(keyMappingItem.name);
        switch (keyInfo.type) {
            case 0:
                if (GamingUtil.isModifierKey(keyInfo.keyCode)) {
                    KeyboardHelper.KeyMouseState state = keyState;
                    state.pressedKeys.remove(keyMappingItem);
                    state.flush();
                }
                // 105 is the key-up counterpart of the 104 sent on key-down.
                sender.logNow(105, keyInfo.keyCode, keyInfo.extra, keyState.id);
                break;
            case 10:
                // Releasing a type-10 key also marks the input connection as off before sending
                // 112.
                sender.setInputConnected(false);
                sender.logNow(112, 0, 0, keyInfo.keyCode);
                return true;
            case 2:
                sendInput(8194, 0, 0.0F, 0.0F, x, y);
                break;
            case 3:
                sendInput(8195, 0, 0.0F, 0.0F, x, y);
                break;
            case 4:
                sendInput(8196, 0, 0.0F, 0.0F, x, y);
                break;
            case 5:
                keyState.send(sender, 103, 0, 0, 0, 1);
                break;
            case 6:
                keyState.send(sender, 103, 0, 0, 0, -1);
                break;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isWlGameActive()) {
            return false;
        }
        WLCGConfig.onCustomTouchEvent(motionEvent);
        return true;
    }

    @Override
    public boolean onTouchAxis(int deviceType, int action, float x2, float y2, float x, float y) {
        if (!isWlGameActive()) {
            return false;
        }
        deviceType = toDeviceType(deviceType);
        // Touch-axis motion goes through logDelayed, while joystick motion below goes through
        // logNow via sendInput.
        sender.logDelayed("obrevo", deviceType, action, x2, y2, x, y);
        return true;
    }

    @Override
    public boolean onJoystickMotion(int deviceType, int action, float x2, float y2, float x, float y) {
        if (!isWlGameActive()) {
            return false;
        }
        deviceType = toDeviceType(deviceType);
        sendInput(deviceType, action, x2, y2, x, y);
        return true;
    }

    /**
     * Maps 1 to 8196 and 2 to 8195, keeps -1 unchanged, and sends every other value, including 0,
     * to 8194. For example, 5 becomes 8194.
     */
    public final int toDeviceType(int deviceType) {
        switch (deviceType) {
            case 1:
                deviceType = 8196;
                break;
            case 2:
                deviceType = 8195;
                break;
            case -1:
                break;
            default:
                deviceType = 8194;
                break;
        }
        return deviceType;
    }

    /**
     * Requires a non-null request whose isWlGame returns true.
     */
    public final boolean isWlGameActive() {
        if (sender.getRequest() != null) {
            RuntimeRequest request = sender.getRequest();
            if (request.isWlGame()) {
                return true;
            }
        }
        return false;

    }

    /**
     * Key handlers pass 1 or 0 as action with zero moves and the touch x and y last. Joystick
     * motion passes its values through unchanged.
     */
    public final void sendInput(int deviceType, int action, float leftXMove, float leftYMove, float leftTriggerForceAccel, float rightTriggerForceAccel) {
        sender.logNow("obrevo", deviceType, action, leftXMove, leftYMove,
            leftTriggerForceAccel, rightTriggerForceAccel);
    }

}
