/*
 * Appends one stats snapshot's JSON record to the owner's pending batch, uploads the batch once it
 * reaches the owner's threshold, then passes the snapshot to every registered listener.
 */
package obrevo.capture;

import app.gaming.netstats.StatsReporter;

public final class StatReportTask implements Runnable {
   public final WLRtcReporter owner;
   public final WLRtcReporter.NetStatePresenter snapshot;

   @Override
   public final void run() {
      this.owner.stateArray.put(this.snapshot.toJson());
      int length = this.owner.stateArray.length();
      if (length >= this.owner.flushThreshold) {
         this.owner.flushStates();
      }

      for (StatsReporter.StatsListener listener : this.owner.listeners) {
         listener.onStatsUpdated(this.snapshot);
      }

   }

   public StatReportTask(WLRtcReporter owner, WLRtcReporter.NetStatePresenter snapshot) {
      this.owner = owner;
      this.snapshot = snapshot;
   }
}
