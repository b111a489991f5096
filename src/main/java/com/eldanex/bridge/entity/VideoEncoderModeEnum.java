/*
 * Rate-control modes for video encoding, coded 0x01 and 0x02.
 */
package com.eldanex.bridge.entity;

public enum VideoEncoderModeEnum {
    /**
     * 码率控制模式 1 CBR模式 2 VBR模式
     */
    CBR(0x01),
    CVBR(0x02);

    public int value;

    VideoEncoderModeEnum(int value) {
        this.value = value;
    }
}
