package app.cloud.game.lib.gaming.netstats;

import app.network.NetworkMonitor2;

/**
 * Network state for the game pages.
 */
public final class NetStatsUtils {
    private NetStatsUtils() {
    }

    /** True when a network connection is available. */
    public static boolean isNetEnabled() {
        return NetworkMonitor2.instance.isNetworkAvailable();
    }

    /** Posted when the user picks the restart entry of the FAQ; source names where it came from. */
    public static final class FeedbackEvent {
        public final String source;

        public FeedbackEvent(String source) {
            this.source = source;
        }
    }
}
