package com.netease.epay.brick.shareid;

import java.util.List;

/**
 * The ids kept for one slot, the primary one first, and the bitmask of the copies found (4 internal,
 * 2 model directory, 1 system directory).
 */
public class DeviceIdInfo {
    public final List<String> deviceId;
    public final int caseInfo;

    public DeviceIdInfo(List<String> deviceId, int caseInfo) {
        this.deviceId = deviceId;
        this.caseInfo = caseInfo;
    }
}
