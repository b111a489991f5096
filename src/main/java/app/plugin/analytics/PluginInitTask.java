package app.plugin.analytics;

/**
 * Initialises the analytics plugin off the main thread.
 */
public final class PluginInitTask implements Runnable {
    public final FlerkenPlugin plugin;

    public PluginInitTask(FlerkenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.init();
    }
}
