package com.eldanex.bridge.entity;

public enum VideoCodecFpsEnum {

    /** 30fps H264*/
    H264_30(18,30),
    /** 60fps H264*/
    H264_60(18,60),
    /** 30fps H265*/
    H265_30(21,30),
    /**  60fps H265*/
    H265_60(21,60)
    ;


    /**
     * codecValue is 18 for H264 and 21 for H265; fps is 30 or 60.
     */
    public int codecValue;
    public int fps;


    VideoCodecFpsEnum(int codecValue, int fps) {
        this.codecValue = codecValue;
        this.fps = fps;
    }
}
