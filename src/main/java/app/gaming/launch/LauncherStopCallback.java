package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.async.ActionCallback;

/**
 * Stateless shared instance; each callback value goes to handleStop, and it returns null.
 */
public final class LauncherStopCallback implements ActionCallback.Handler {
    public static final LauncherStopCallback INSTANCE = new LauncherStopCallback();

    private LauncherStopCallback() {
    }

    @Override
    public final Object onCallback(Object obj) {
        GameLauncher.LauncherRegistry.handleStop(obj);
        return null;
    }
}
