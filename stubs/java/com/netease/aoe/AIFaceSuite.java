// Stand-in for the device-side face liveness engine (com.netease.aoe), which is native and not
// served: it has no engine to start, so init reports failure.
package com.netease.aoe;

import android.content.Context;

public class AIFaceSuite {
    public static final int ERROR_NO_ENGINE = -1;

    public String getVersion() {
        return "0";
    }

    /** Starts the engine; 0 when it runs. */
    public int init(Context context) {
        return ERROR_NO_ENGINE;
    }
}
