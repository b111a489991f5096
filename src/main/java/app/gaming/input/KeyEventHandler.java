/*
 * Declares the callbacks an input handler implements for mapped key presses and releases, joystick
 * and touch-axis motion, and raw touch events, each returning a boolean.
 */
package app.gaming.input;

import android.view.MotionEvent;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

public interface KeyEventHandler {
    boolean onKeyDown(KeyMappingItem item, float x, float y);

    boolean onKeyUp(KeyMappingItem item, float x, float y);

    boolean onJoystickMotion(int axis, int direction, float x, float y, float z, float w);

    boolean onTouchEvent(MotionEvent event);

    boolean onTouchAxis(int axis, int direction, float x, float y, float z, float w);
}
