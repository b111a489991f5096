/*
 * Hides the full-speed tip straight away when cancel is tapped, without waiting for any fade.
 */
package app.base.lib.core.gaming.view.notify;

import android.view.View;

import app.gaming.notify.DownloadMonitor;

/** The full-speed tip's cancel: the tip goes away at once. */
public final class FullSpeedCancelListener implements View.OnClickListener {
    public final DownloadMonitor monitor;

    public FullSpeedCancelListener(DownloadMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onClick(View view) {
        if (monitor.layout != null) {
            // Cancelling the running animation first keeps a fade in progress from changing the
            // view after it is hidden.
            monitor.layout.animate().cancel();
            monitor.layout.setVisibility(View.GONE);
        }
    }
}
