// Stand-in for the platform SDK's application hook (com.netease.ntunisdk.base.ApplicationHandler),
// which is not served. The SDK has no channel modules to attach here, so the hook lets start-up go on.
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

public final class ApplicationHandler {
    private ApplicationHandler() {
    }

    public static void handleOnApplicationAttachBaseContext(Context base, Application application) {
    }
}
