/*
 * Single-method callback that hands an SdkDmConfigs value to its implementer.
 */
package com.netease.epay.sdk.base.qconfig;

public interface ISyncCallBack {
    public void success(SdkDmConfigs json);
}
