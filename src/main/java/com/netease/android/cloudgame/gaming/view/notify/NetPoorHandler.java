package com.netease.android.cloudgame.gaming.view.notify;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.gaming.notify.DownloadMonitor;
import app.gaming.notify.NotifyCenterView;

/**
 * Tells the player that the network is poor when the stats poller reports a run of bad samples,
 * then lets the poller count again.
 */
public final class NetPoorHandler {
    @NonNull
    public final MobileNotifyView notifyView;

    public NetPoorHandler(@NonNull MobileNotifyView notifyView) {
        this.notifyView = notifyView;
    }

    public void handle(DownloadMonitor.NetPoorEvent event) {
        notifyView.on(new NotifyCenterView.NotifyMessage(ExtFunctionsKt.getString(R.string.gaming_bad_net_stat_tips)));
        if (event.onHandled != null) {
            event.onHandled.run();
        }
    }
}
