/*
 * Timer tick handler for MobileMenuHandler3 that grows the owner's pendingFpsCount and posts a
 * 3000 ms popup built from cellularRemindText, reading and writing owner fields directly.
 */
package app.gaming.menu;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.network.NetworkMonitor2;
import app.ui.CountdownTimer;
import ui.popup.config.PopupConfig;

public class CountdownListener implements CountdownTimer.TickListener {
    public final MobileMenuHandler3 owner;

    public CountdownListener(MobileMenuHandler3 h){
        this.owner = h;
    }

    @Override
    public void onTick() {
        owner.pendingFpsCount += owner.cellularRemindTime;
        // {x} becomes pendingFpsCount / 60 + 1 in integer math, e.g. 150 gives 3.
        String tips = owner.cellularRemindText.replace("{x}", String.valueOf(owner.pendingFpsCount / 60 + 1));

        if (owner.isSingleTypeIncrease) {
            // hasShownNotice on the owner limits this mode to a single popup.
            if (!owner.hasShownNotice) {
                owner.hasShownNotice = true;
                ((EventBus2) EventBusHolder.bus).post(new PopupConfig(tips, 3000));
            }
        } else {
            ((EventBus2) EventBusHolder.bus).post(new PopupConfig(tips, 3000));

            // On Wi-Fi the timer values are zeroed and it is restarted with the same arguments
            // each time.
            if (NetworkMonitor2.instance.isWifi()) {
                owner.fpsTimer.currentValue = 0;
                owner.fpsTimer.initialValue = 0;
                owner.fpsTimer.start(1000L, owner.cellularRemindTime);
            }
        }
    }

    @Override
    public void onCount(int count) {
    }
}
