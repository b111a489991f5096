package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.async.ActionCallback;

public final class LauncherCloseCallback implements ActionCallback.Handler {
    public final ActionCallback launcher;

    public LauncherCloseCallback(ActionCallback actionCallback) {
        this.launcher = actionCallback;
    }

    @Override
    public final Object onCallback(Object obj) {
        GameLauncher.LauncherRegistry.handleClose(this.launcher, obj);
        return null;
    }
}
