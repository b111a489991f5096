package com.netease.android.cloudgame.plugin.export.interfaces;

/** Which business a platform handler serves: the official client's messages, or PC payment. */
public enum BizType {
    OFFICIAL,
    PC
}
