/*
 * Stateless Deferred handler shared through one instance; each received value goes to the
 * registry's ignoreResult and the handler returns null.
 */
package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.lib.core.common.util.Deferred;

public final class LauncherStopCallback implements Deferred.Handler {
    public static final LauncherStopCallback INSTANCE = new LauncherStopCallback();

    private LauncherStopCallback() {
    }

    @Override
    public final Object onCallback(Object obj) {
        GameLauncher.LauncherRegistry.ignoreResult(obj);
        return null;
    }
}
