package app.gaming.notify;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Views of the "weak network, try full-speed download" tip, bound by the notify overlay on the
 * first tip, plus the events that drive it.
 */
public final class DownloadMonitor {
    @Nullable
    public LinearLayout layout;
    @Nullable
    public TextView textView;
    @Nullable
    public Button sureButton;
    @Nullable
    public Button cancelButton;

    /** Shows message for durationMs (it fades out over the last 2 s). */
    public static class FullSpeedDownloadEvent {
        public final String message;
        public final long durationMs;

        public FullSpeedDownloadEvent(String message, long durationMs) {
            this.message = message;
            this.durationMs = durationMs;
        }
    }

    /** Posted by the stats poller after a run of weak-network samples on WIFI. */
    public static class TipEvent extends FullSpeedDownloadEvent {
        public TipEvent(String message, long durationMs) {
            super(message, durationMs);
        }
    }

    /**
     * Posted by the stats poller after a run of high-latency or lossy samples; onHandled resets
     * its counters.
     */
    public static class NetPoorEvent {
        @Nullable
        public final Runnable onHandled;

        public NetPoorEvent(@Nullable Runnable onHandled) {
            this.onHandled = onHandled;
        }
    }
}
