/*
 * Sets the full-speed tip to GONE when its fade animation ends.
 */
package app.base.lib.core.gaming.view.notify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.gaming.notify.DownloadMonitor;

/** Hides the full-speed tip once it has faded out. */
public final class FullSpeedFadeListener extends AnimatorListenerAdapter {
    public final DownloadMonitor monitor;

    public FullSpeedFadeListener(DownloadMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // layout can be null, so the check keeps a late animation end from throwing.
        if (monitor.layout != null) {
            monitor.layout.setVisibility(View.GONE);
        }
    }
}
