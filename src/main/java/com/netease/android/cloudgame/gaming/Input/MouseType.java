/*
 * Lists five mouse input modes, including NONE for no mouse.
 */
package com.netease.android.cloudgame.gaming.Input;

public enum  MouseType{
    NONE,
    TOUCH_MOUSE,
    MOVE_MOUSE,
    GAME_PAD_RIGHT_BALL,
    MOBILE_MOVE_MOUSE,

}
