/*
 * Finishes SDK setup once a boolean config answer arrives: when the answer is true it turns off a
 * guest-login property, then it starts the SDK with the shared UniManager callback, wires the
 * cloud game client to the shared receiver, sets two SDK properties and runs the ready hook last.
 */
package uni.callback;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.cloudgame_client.CloudGameClient;

import app.log.Logger;
import app.mibetix.MiniV1Config;
import kotlin.jvm.functions.Function0;

public final class GameInitCallback implements MiniV1Config.BoolCallback {
    public final GamerInterface gamerInterface;
    public final Function0 onReady;

    public GameInitCallback(GamerInterface gamerInterface, Function0 function0) {
        this.gamerInterface = gamerInterface;
        this.onReady = function0;
    }

    @Override
    public void onResult(boolean z) {
        if (z) {
            this.gamerInterface.setPropInt("ENABLE_EXLOGIN_GUEST_NEW", 0);
        }
        this.gamerInterface.ntInit(UniManager.uniCallback);
        CloudGameClient.getInst().init(UniManager.uniReceiver);
        CloudGameClient.getInst().registerOnEventListener(UniManager.uniReceiver);
        Logger.info(UniManager.TAG, "open local aas");
        SdkMgr.getInst().setPropStr("CLOUD_GAME", "0");
        SdkMgr.getInst().setPropStr("checkRealname", "1");
        // Runs only after every init and property step above, so the hook sees a fully set-up SDK.
        this.onReady.invoke();
    }
}
