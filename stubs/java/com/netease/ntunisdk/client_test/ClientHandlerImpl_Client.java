// Stand-in for the platform SDK's test-PC link (com.netease.ntunisdk.client_test), which is not
// served: it only keeps the context it is given; no connection to a test PC is made.
package com.netease.ntunisdk.client_test;

import android.content.Context;

public final class ClientHandlerImpl_Client {
    private static volatile Context context;

    private ClientHandlerImpl_Client() {
    }

    public static void initContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
