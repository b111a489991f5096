/*
 * Extends WLCGPluginInfo with one accessor that returns an ICrashCatch to callers.
 */
package com.eldanex.bridge.crashsdk;

import com.eldanex.bridge.WLCGPluginInfo;

public interface CrashCatchHandle extends WLCGPluginInfo {

    ICrashCatch getCrashCatch();
}
