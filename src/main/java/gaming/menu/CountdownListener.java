/*
 * Tick listener that reminds a MenuController's user about cellular use. Each tick adds
 * cellularRemindTime to remindCount, fills {x} in cellularRemindText and posts the text as a popup
 * with duration 3000. In single-increase mode only the first tick posts; otherwise every tick
 * posts.
 */
package gaming.menu;

import app.ui.CountdownTimer;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.network.NetworkMonitor2;
import ui.popup.config.PopupConfig;

public class CountdownListener implements CountdownTimer.TickListener {
  public final MenuHandler.MenuController owner;

  @Override
  public void onCount(int step) {

  }

  @Override
  public void onTick() {
    MenuHandler.MenuController owner = this.owner;
    owner.remindCount += owner.cellularRemindTime;
    // {x} becomes remindCount / 60 + 1 in integer math: with remindCount 150, 150 / 60 = 2, so the
    // text shows 3.
    String text = owner.cellularRemindText.replace(
      "{x}", String.valueOf(owner.remindCount / 60 + 1));
    if (owner.isSingleIncrease) {
      // isInitialized is set on the first post, so later ticks in this mode stay silent.
      if (!owner.isInitialized) {
        owner.isInitialized = true;
        ((EventBus2) EventBusHolder.instance).post(new PopupConfig(text, 3000));
      }
    } else {
      ((EventBus2) EventBusHolder.instance).post(new PopupConfig(text, 3000));
      // Only while on cellular is the controller's timer reset to zero and started again with
      // cellularRemindTime, which keeps reminders coming; off cellular no restart happens here.
      if (NetworkMonitor2.instance.isCellular()) {
        owner.dialogs.initialValue = 0;
        owner.dialogs.currentValue = 0;
        owner.dialogs.start(1000L, owner.cellularRemindTime);
      }
    }
  }

  public CountdownListener(MenuHandler.MenuController owner) {
    this.owner = owner;
  }
}
