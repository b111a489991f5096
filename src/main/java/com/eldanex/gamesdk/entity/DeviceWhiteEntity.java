/*
 * Holds two lists of DeviceModeEntity entries in the public fields H264 and H265; the getters and
 * setters pass them through unchanged.
 */
package com.eldanex.gamesdk.entity;

import java.util.List;

public class DeviceWhiteEntity {

    public List<DeviceModeEntity> H264;

    public List<DeviceModeEntity> H265;

    public List<DeviceModeEntity> getH264() {
        return H264;
    }

    public void setH264(List<DeviceModeEntity> h264) {
        this.H264 = h264;
    }

    public List<DeviceModeEntity> getH265() {
        return H265;
    }

    public void setH265(List<DeviceModeEntity> h265) {
        this.H265 = h265;
    }
}
