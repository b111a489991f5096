/*
 * Turns Android back-key events and pending mouse-button releases into logNow commands on a
 * GamingContext. handleBackKey is static and keeps its one piece of state, the last seen back down
 * time, in DimensionUtils, so it filters repeated downs of a press no matter which instance calls
 * it. Instances hold per-button flags that releaseButtons reads and clears, sending one release
 * command per flagged button.
 */
package app.gaming.input.keymap;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import app.util.StringUtils2;
import app.gaming.netstats.GamingContext;
import gaming.mobile.util.DimensionUtils;

import gaming.util.GamingUtil;

public final class BackKeyHandler {
    public final MouseCursorOverlay wheelState = new MouseCursorOverlay();
    public boolean leftButtonDown = false;
    public boolean middleButtonDown = false;
    public boolean rightButtonDown = false;
    public boolean extraButtonDown = false;
    public boolean unsupportedToastShown = false;

    /**
     * Returns true for every back-key event, including filtered ones, so the caller treats them as
     * consumed; other keys and a null context return false.
     */
    public static boolean handleBackKey(@Nullable GamingContext gamingContext, KeyEvent keyEvent) {
        if (gamingContext == null) return false;
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            long lastDownTime = DimensionUtils.lastBackDownTime;
            // A new down time marks a new press: command 100 is sent for action 0 (ACTION_DOWN),
            // 101 for any other action. Later events of the same press send 101 only when they are
            // not downs, so key-repeat downs are dropped.
            if (lastDownTime != keyEvent.getDownTime()) {
                DimensionUtils.lastBackDownTime = keyEvent.getDownTime();
                int command = 100;
                Object[] args = new Object[6];
                if (keyEvent.getAction() != 0) {
                    command = 101;
                }
                args[0] = Integer.valueOf(command);
                args[1] = 2;
                args[2] = 0;
                args[3] = 0;
                args[4] = 0;
                args[5] = GamingUtil.toModifierState(keyEvent.getMetaState());
                gamingContext.logNow(args);
            } else if (keyEvent.getAction() != 0) {
                gamingContext.logNow(101, 2, 0, 0, 0, GamingUtil.toModifierState(keyEvent.getMetaState()));
            }
            return true;
        }
        return false;
    }

    /**
     * Each flag is cleared before its command goes out, so a second call sends nothing; left,
     * middle and right use button indices 0, 1 and 2 with the given coordinates.
     */
    public final void releaseButtons(GamingContext gamingContext, int x, int y, MotionEvent motionEvent) {
        if (leftButtonDown) {
            leftButtonDown = false;
            gamingContext.logNow(
                    101,
                    0,
                    1,
                    x,
                    y,
                    StringUtils2.getButtonState(motionEvent));
        }
        if (middleButtonDown) {
            middleButtonDown = false;
            gamingContext.logNow(
                    101,
                    1,
                    1,
                    x,
                    y,
                    StringUtils2.getButtonState(motionEvent));
        }
        if (rightButtonDown) {
            rightButtonDown = false;
            gamingContext.logNow(
                    101,
                    2,
                    1,
                    x,
                    y,
                    StringUtils2.getButtonState(motionEvent));
        }
    }
}
