package app.base.lib.core.gaming.view.notify;

import android.view.View;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.gaming.notify.DownloadMonitor;

/** The full-speed tip's confirm: asks the menu to start the full-speed download. */
public final class FullSpeedSureListener implements View.OnClickListener {
    public static final FullSpeedSureListener INSTANCE = new FullSpeedSureListener();

    private FullSpeedSureListener() {
    }

    @Override
    public void onClick(View view) {
        ((EventBus2) EventBusHolder.bus).post(new DownloadMonitor.NetPoorEvent(null));
    }
}
