package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.async.ActionCallback;

/**
 * Passes each callback value on with the held action; always returns null.
 */
public final class LaunchForwardCallback implements ActionCallback.Handler {
    public final ActionCallback action;

    public LaunchForwardCallback(ActionCallback actionCallback) {
        this.action = actionCallback;
    }

    @Override
    public final Object onCallback(Object obj) {
        GameLauncher.LauncherRegistry.forwardLaunchResult(this.action, obj);
        return null;
    }
}
