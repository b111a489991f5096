/*
 * Task callback that carries the activity, launch Deferred and game info captured when it was
 * built, and passes all of them with the boolean result to the registry's confirm handler.
 */
package app.gaming.launch;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.lib.core.common.util.Deferred;
import app.lib.core.common.plugin.api.model.GameInfo;
import app.task.TaskExecutor;

public final class LaunchResultCallback implements TaskExecutor.Callback<Boolean> {
    public final GameLauncher.LauncherRegistry launcher;
    public final Activity activity;
    public final Deferred launchData;
    public final GameInfo gameInfo;

    public LaunchResultCallback(GameLauncher.LauncherRegistry launcher, Activity activity, Deferred launchData, GameInfo gameInfo) {
        this.launcher = launcher;
        this.activity = activity;
        this.launchData = launchData;
        this.gameInfo = gameInfo;
    }

    @Override
    public final void onResult(Boolean obj) {
        // The Boolean is passed as received, so a null result reaches the registry unchanged.
        this.launcher.onConfirmResult(this.activity, this.launchData, this.gameInfo, obj);
    }
}
