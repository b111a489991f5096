/*
 * Two targets for returned audio data, each with a numeric code and a readable description.
 */
package com.eldanex.bridge.entity;

public enum  AudioChannelTypeEnum {
    /**
     * 0=UE,1=ARM
     */
    UE(0,"发送音频数据到UE插件"),
    ARM_VIRTUAL_MIC(1,"发送音频数据到Arm板卡虚拟麦克风");

    /**
     * Public and not final, so any caller can change a constant's code for every user of it.
     */
    public int value;
    public String explain;

    AudioChannelTypeEnum(int value, String explain) {
        this.value = value;
        this.explain = explain;
    }

    @Override
    public String toString() {
        return "AudioChannelTypeEnum{" + "value=" + value + ", explain='" + explain + '\'' + '}';
    }
}
