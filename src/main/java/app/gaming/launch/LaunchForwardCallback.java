/*
 * Deferred handler that hands each received value, together with its stored Deferred, to the
 * launcher registry's step resolver and returns null.
 */
package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.lib.core.common.util.Deferred;

public final class LaunchForwardCallback implements Deferred.Handler {
    public final Deferred action;

    public LaunchForwardCallback(Deferred actionCallback) {
        this.action = actionCallback;
    }

    @Override
    public final Object onCallback(Object obj) {
        GameLauncher.LauncherRegistry.resolveStep(this.action, obj);
        return null;
    }
}
