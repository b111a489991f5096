package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.async.ActionCallback;

public final class LaunchOpCallback implements ActionCallback.Handler {
    public final GameLauncher.LauncherRegistry launcher;
    public final GameLauncher.LaunchParams callback;

    @Override
    public final Object onCallback(Object obj) {
        return this.launcher.launch(this.callback);
    }

    public LaunchOpCallback(GameLauncher.LauncherRegistry launcher2, GameLauncher.LaunchParams launchParams) {
        this.launcher = launcher2;
        this.callback = launchParams;
    }
}
