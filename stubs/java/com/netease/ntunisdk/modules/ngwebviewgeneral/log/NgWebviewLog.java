// Stand-in for the platform SDK web page module's log (com.netease.ntunisdk.modules.ngwebviewgeneral),
// which is not served.
package com.netease.ntunisdk.modules.ngwebviewgeneral.log;

import android.util.Log;

public final class NgWebviewLog {
    private NgWebviewLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
