/*
 * Queries a cloud-game backend answers: device information and a value looked up by key.
 */
package com.netease.ntunisdk.cloudplugin;

public interface ICloudGameService {
    String getDeviceInfo();

    String getExtra(String extra);
}
