/*
 * Lazily created singleton that forwards activity create and destroy events, device-info queries
 * and extra lookups to a single CloudGameHandler held as AbsCloudGameHandler. The handler is built
 * together with the singleton, and the final field means it is never replaced.
 */
package com.netease.ntunisdk.cloudgamecommon;

import android.app.Activity;

import com.valtetor.cloud.instance.CloudGameHandler;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.cloudplugin.AbsCloudGameHandler;

/**
 * CloudGame Manager
 * Forwards activity lifecycle and queries to the DaShen handler
 */
public class CloudGameMgr {
    private CloudGameMgr() {
    }

    /**
     * Double-checked locking: only a caller that still finds the field null inside the lock
     * constructs the instance.
     */
    public static CloudGameMgr getInst() {
        if (sGameMgr == null) {
            synchronized (CloudGameMgr.class) {
                if (sGameMgr == null) {
                    sGameMgr = new CloudGameMgr();
                }
            }
        }
        return sGameMgr;
    }

    public void onCreate(Activity activity) {
        mDaShenHandler.onGameActivityCreate(activity);
        // Source and version are logged after the create hook runs.
        UniSdkUtils.d("UniSDK CloudGameCommon",
                "DaShenHandler: " + mDaShenHandler.getSource() + " " + mDaShenHandler.getVersion());
    }

    public void onDestroy(Activity activity) {
        mDaShenHandler.onGameActivityDestroy(activity);
    }

    public String getDeviceInfo() {
        return mDaShenHandler.getDeviceInfo();
    }

    public String getExtra(String extra) {
        return mDaShenHandler.getExtra(extra);
    }

    // singleton
    private static CloudGameMgr sGameMgr;

    // DaShen handler
    private final AbsCloudGameHandler mDaShenHandler = new CloudGameHandler();
}
