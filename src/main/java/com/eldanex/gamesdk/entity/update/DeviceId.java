/*
 * Value wrapper around a device id string whose equality and hash depend only on that string, so
 * instances can serve as map keys or set members.
 */
package com.eldanex.gamesdk.entity.update;

import android.text.TextUtils;

public class DeviceId {
    public String deviceId;

    public DeviceId() {
    }

    public DeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a DeviceId.
        if (o == null || DeviceId.class != o.getClass()) return false;
        DeviceId other = (DeviceId) o;
        // TextUtils.equals treats two null ids as equal, which agrees with hashCode returning 0
        // for null.
        return TextUtils.equals(deviceId, other.deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId == null ? 0 : deviceId.hashCode();
    }
}
