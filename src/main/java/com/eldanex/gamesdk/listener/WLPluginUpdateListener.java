/*
 * Single-method callback through which a WLPluginUpdateResult is delivered to the implementer.
 */
package com.eldanex.gamesdk.listener;

import com.eldanex.gamesdk.entity.WLPluginUpdateResult;

public interface WLPluginUpdateListener {

    void onUpdateResult(WLPluginUpdateResult resultBean);
}
