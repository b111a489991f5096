package app.gaming.launch;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.async.ActionCallback;
import app.service.model.GameInfo;
import app.task.TaskExecutor;

public final class LaunchResultCallback implements TaskExecutor.Callback {
    public final GameLauncher.LauncherRegistry launcher;
    public final Activity activity;
    public final ActionCallback launchData;
    public final GameInfo gameInfo;

    public LaunchResultCallback(GameLauncher.LauncherRegistry launcher, Activity activity, ActionCallback launchData, GameInfo gameInfo) {
        this.launcher = launcher;
        this.activity = activity;
        this.launchData = launchData;
        this.gameInfo = gameInfo;
    }

    @Override
    public final void onResult(Object obj) {
        this.launcher.handleLaunchResult(this.activity, this.launchData, this.gameInfo, ((Boolean) obj));
    }
}
