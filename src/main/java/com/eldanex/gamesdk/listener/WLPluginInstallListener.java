/*
 * Single-method callback through which a WLPluginInstallResult is delivered to the implementer.
 */
package com.eldanex.gamesdk.listener;

import com.eldanex.gamesdk.entity.WLPluginInstallResult;

public interface WLPluginInstallListener {

    void installPluginResult(WLPluginInstallResult result);
}
