package com.netease.android.cloudgame.gaming.Input;

//鼠标键盘可用性
public enum KeyBoardType {

    /**
     * Declaration order fixes each constant's ordinal(), so reordering changes ordinal-based
     * results.
     */
    SIMPLE_KEYBOARD,//简单键盘,也即是普通键盘
    ONLY_MOUSE,//只有鼠标
    KEY_MOUSE,//键盘和鼠标
    JOY_PAD;//手柄
}
