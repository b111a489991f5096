package com.netease.android.cloudgame.gaming.view.notify;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.network.NetworkMonitor2;

/** Watches the network while the game screen is attached: a change to mobile data reminds the player. */
public final class NewWorkChangeHandler implements NetworkMonitor2.Listener {
    @Override
    public void onNetworkChanged() {
        if (NetworkMonitor2.instance.isCellular()) {
            ((EventBus2) EventBusHolder.bus).post(new MiniMobileNetworkRemindHandler.RemindEvent(
                    ExtFunctionsKt.getString(R.string.gaming_mobile_network_remind), 3000));
        }
    }
}
