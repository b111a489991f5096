/*
 * Deferred handler that ignores the incoming value, asks the launcher registry for a ticket using
 * the stored launch parameters, and returns that call's result to the Deferred chain.
 */
package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.lib.core.common.util.Deferred;

public final class LaunchOpCallback implements Deferred.Handler {
    public final GameLauncher.LauncherRegistry launcher;
    public final GameLauncher.LaunchParams callback;

    @Override
    public final Object onCallback(Object obj) {
        return this.launcher.requestTicketForServers(this.callback);
    }

    public LaunchOpCallback(GameLauncher.LauncherRegistry launcher2, GameLauncher.LaunchParams launchParams) {
        this.launcher = launcher2;
        this.callback = launchParams;
    }
}
