/*
 * Integer event codes for mouse actions, gamepad axes and custom keys, counting up from 8193.
 */
package com.eldanex.gamesdk.constants;

public class WLCGConstant {

    public static final int MOUSE_MOVE = 8193;

    public static final int MOUSE_LBUTTON = 8194;

    public static final int MOUSE_RBUTTON = 8195;

    public static final int MOUSE_MBUTTON = 8196;

    public static final int MOUSE_MWHEELUP = 8197;

    public static final int MOUSE_MWHEELDOWN = 8198;

    public static final int AXIS_LXLY = 8199;

    public static final int AXIS_RXRY = 8200;

    public static final int AXIS_LT = 8201;

    /**
     * Jumps from 8201 to 8208 rather than 8202, so these codes cannot be computed as an offset
     * from MOUSE_MOVE.
     */
    public static final int AXIS_RT = 8208;

    public static final int AXIS_HAT = 8209;

    public static final int CUSTOM_KEY_DOWN = 8210;

    public static final int CUSTOM_KEY_UP = 8211;

    /**
     * 8212 is skipped; this follows CUSTOM_KEY_UP at 8211.
     */
    public static final int CUSTOM_KEY_MOVE = 8213;
}
