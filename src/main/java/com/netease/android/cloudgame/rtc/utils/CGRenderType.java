package com.netease.android.cloudgame.rtc.utils;

/**
 * How the game video is drawn; RtcClient picks the view by this order: surface, texture,
 * super-resolution texture, direct frame container.
 */
public enum CGRenderType {
    DEFAULT_RENDER,
    TEXTURE_RENDER,
    SUPPER_RESOLUTION_RENDER,
    DIRECT_RENDER
}
