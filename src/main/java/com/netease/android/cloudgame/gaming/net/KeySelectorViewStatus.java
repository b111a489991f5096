package com.netease.android.cloudgame.gaming.net;

/**
 * What the key selector shows: nothing (IDLE), the keyboard and mouse keys, or the gamepad keys.
 * It also picks which key list and which plan selection ("keyboard" or "gamepad") a call works on.
 */
public enum KeySelectorViewStatus {
    IDLE,
    KEYBOARD,
    GAME_PAD
}
