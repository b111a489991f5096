package app.plugin.analytics;

import com.netease.android.cloudgame.application.CGApp;

import app.log.Logger;
import app.network.ApiPaths;
import app.plugin.ServiceHost;
import app.tracking.EventTracker;

/**
 * The "flerken" analytics plugin. It is created at start and initialised once the user has agreed
 * to privacy (AppCore runs PluginInitTask): init starts the event tracker, whose events the
 * analytics store keeps and uploads to the log hub.
 */
public final class FlerkenPlugin extends ServiceHost {
    private volatile boolean initialized;
    public volatile EventTracker tracker;

    @Override
    public void start() {
        Logger.info(tag, "flerken start");
    }

    /** Runs once; later calls do nothing. */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Logger.info(tag, "flerken init");
        // project, secret, log hub address, user and token; launch tracked, reporting on
        tracker = new EventTracker(CGApp.getApplicationContext(), "cloudgame", "cloudgame",
                ApiPaths.host("https://loghub/logstore"), "cloudgame", "cloudgame", false, true, false, true,
                null, null, 0);
    }

    public boolean isInitialized() {
        return initialized;
    }
}
