/*
 * Base for cloud-game handlers: activity lifecycle hooks default to no-ops, and subclasses must
 * supply source and version strings plus the ICloudGameService queries.
 */
package com.netease.ntunisdk.cloudplugin;

import android.app.Activity;

public abstract class AbsCloudGameHandler implements ICloudGameService {
    public static final String KEY_EXTRA = "extra";

    public void onGameActivityCreate(Activity activity) {

    }

    public void onGameActivityDestroy(Activity activity) {

    }

    public abstract String getSource();

    public abstract String getVersion();
}
