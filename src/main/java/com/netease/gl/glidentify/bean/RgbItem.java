package com.netease.gl.glidentify.bean;

/**
 * One flash of the light-reflection step: its colour and when and how long it shows.
 */
public class RgbItem {
    public int r;
    public int g;
    public int b;
    public long step_time;
    public long time;
}
