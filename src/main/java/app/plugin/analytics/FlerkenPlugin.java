package app.plugin.analytics;

import app.log.Logger;
import app.plugin.ServiceHost;

/**
 * The "flerken" analytics plugin. It is created at start and initialised once the user has agreed
 * to privacy (AppCore runs PluginInitTask).
 */
public final class FlerkenPlugin extends ServiceHost {
    private volatile boolean initialized;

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
    }

    public boolean isInitialized() {
        return initialized;
    }
}
