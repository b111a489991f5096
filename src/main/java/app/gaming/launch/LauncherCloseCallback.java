/*
 * Deferred handler that passes each received value and its stored Deferred to the registry's
 * next-step resolver, returning null to the chain.
 */
package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.lib.core.common.util.Deferred;

public final class LauncherCloseCallback implements Deferred.Handler {
    public final Deferred launcher;

    public LauncherCloseCallback(Deferred actionCallback) {
        this.launcher = actionCallback;
    }

    @Override
    public final Object onCallback(Object obj) {
        GameLauncher.LauncherRegistry.resolveNext(this.launcher, obj);
        return null;
    }
}
