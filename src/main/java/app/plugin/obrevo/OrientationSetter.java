/*
 * Asks the hosting activity for a sensor-driven orientation. Landscape is used when the value is
 * exactly "landscape", and portrait for anything else. The activity is found from the runtime's
 * game container, and the call is skipped when the container or activity is missing.
 */
package app.plugin.obrevo;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.plugin.obrevo.WLRuntime;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.log.Logger;
import app.util.StringUtils2;

public final class OrientationSetter implements Runnable {
    public final WLRuntime runtime;
    public final String orientation;

    @Override
    public final void run() {
        String str = orientation;
        Activity findActivity;
        // TextUtils.equals treats null as unequal to "landscape", so a null orientation takes the
        // portrait branch.
        if (TextUtils.equals(str, "landscape")) {
            Logger.info("ObreVo", "request landscape");
            FrameLayout container = runtime.gameContainer;
            if (container == null) {
                return;
            }
            Activity act = ExtFunctionsKt.findActivity(container);
            if (act == null) {
                return;
            }
            findActivity = act;
            // sensor landscape
            findActivity.setRequestedOrientation(6);
        } else {

            StringUtils2.logAppended(StringUtils2.newBuilder("request port:"), str, "ObreVo");
            RuntimeRequest request = runtime.runtimeRequest;
            // Portrait is not applied when the runtime's request is marked pc.
            if (request != null && request.pc) {
                return;
            }
            FrameLayout container = runtime.gameContainer;
            if (container == null) {
                return;
            }
            Activity findActivity2 = ExtFunctionsKt.findActivity(container);
            if (findActivity2 == null) {
                return;
            }
            findActivity = findActivity2;
            // sensor portrait
            findActivity.setRequestedOrientation(7);
        }
    }

    public OrientationSetter(WLRuntime wlRuntime, String orientation) {
        this.runtime = wlRuntime;
        this.orientation = orientation;
    }
}
