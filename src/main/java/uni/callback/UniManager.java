/*
 * Holds the process-wide SDK wiring: one UniCallback for SDK listener calls, one UniReceiver for
 * messages from the cloud game client, and an ActivityHelper that relays host activity lifecycle
 * events to the SDK manager. The static fields are created when the class first loads, so
 * GameInitCallback and every other user share these same instances. dispatchReceive pushes a
 * received string through the receiver to whatever ReceiveCallback it holds at that moment.
 */
package uni.callback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.cloudgame_client.ReceiveCallback;

import app.log.Logger;
import kotlin.jvm.internal.Intrinsics;
import ui.contract.ActivityHelper;

public final class UniManager {
    public static final ActivityHelper activityCallback;
    /**
     * Listener object handed to ntInit in GameInitCallback.
     */
    public static final UniCallback uniCallback = new UniCallback();
    public static final UniReceiver uniReceiver = new UniReceiver();
    public static String TAG = "UniManager";
    public static final UniManager INSTANCE = new UniManager();

    static {
        TAG = "UniManager";
        // Forwards the host activity's lifecycle to the SDK
        ActivityHelper activityHelper = new ActivityHelper() {
            @Override
            public boolean handleActivityResult(int i, int i2, Intent intent) {
                SdkMgr.getInst().handleOnActivityResult(i, i2, intent);
                // Always reports the result as not consumed, so other handlers still see it.
                return false;
            }

            @Override
            public void onConfigurationChanged(Configuration configuration) {
                SdkMgr.getInst().handleOnConfigurationChanged(configuration);
            }

            @Override
            public void onEnter() {
                // Tears down the SDK instance first, then ends the process; the throw below is
                // reached only if exit returns.
                SdkMgr.destroyInst();
                System.exit(0);
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
            }

            @Override
            public void onExit() {
                SdkMgr.getInst().handleOnStop();
            }

            @Override
            public void onKeyBack() {
                SdkMgr.getInst().handleOnBackPressed();
            }

            @Override
            public void onNewIntent(Intent intent) {
                SdkMgr.getInst().handleOnNewIntent(intent);
            }

            @Override
            public void onPause() {
                SdkMgr.getInst().handleOnPause();
            }

            @Override
            public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
                SdkMgr.getInst().handleOnRequestPermissionsResult(i, strArr, iArr);
            }

            @Override
            public void onResume() {
                SdkMgr.getInst().handleOnResume();
            }

            @Override
            public void onStart() {
                SdkMgr.getInst().handleOnStart();
            }

            @Override
            public void onWindowFocusChanged(boolean z) {
                SdkMgr.getInst().handleOnWindowFocusChanged(z);
            }

            @Override
            public void release() {
                // Maps release to the SDK's restart handler.
                SdkMgr.getInst().handleOnRestart();
            }

            @Override
            public void restoreState(Bundle bundle) {
                // Passes the bundle to the SDK's save-state handler.
                SdkMgr.getInst().handleOnSaveInstanceState(bundle);
            }
        };
        activityCallback = activityHelper;
    }

    public final void dispatchReceive(String str) {
        if (str != null) {
            UniReceiver uniReceiver2 = uniReceiver;
            Logger.infoArgs(uniReceiver2.tag, "onReceive", str);
            ReceiveCallback receiveCallback = uniReceiver2.receiveCallback;
            // With no callback set, the message is logged and then dropped.
            if (receiveCallback != null) {
                receiveCallback.onReceive(str);
            }
        } else {
            // A null request string throws instead of being forwarded.
            Intrinsics.throwNpe("req");
            throw null;
        }
    }
}
