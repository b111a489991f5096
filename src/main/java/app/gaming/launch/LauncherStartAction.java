package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.async.ActionCallback;

public final class LauncherStartAction implements s.j.a.a_2 {
    public final ActionCallback launcher;

    public LauncherStartAction(ActionCallback actionCallback) {
        this.launcher = actionCallback;
    }

    @Override
    public final Object invoke() {
        return GameLauncher.LauncherRegistry.startLaunch(this.launcher);
    }
}
