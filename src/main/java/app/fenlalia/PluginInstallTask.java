/*
 * A Runnable that, when run, calls the host's initPlugin with the listener given at construction,
 * so plugin initialization can be handed to any Runnable executor.
 */
package app.fenlalia;

import com.eldanex.gamesdk.listener.WLPluginInstallListener;

public class PluginInstallTask implements Runnable {
    public final CrashCatchPlugin host;
    public final WLPluginInstallListener listener;

    public PluginInstallTask(CrashCatchPlugin host, WLPluginInstallListener listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void run() {
        host.initPlugin(listener);
    }
}
