/*
 * HTTP request for a game's info that routes its outcome back to the launcher registry. Both
 * listeners first clear the registry's querying flag, so a new query can start whether the request
 * succeeded or failed.
 */
package app.gaming.launch;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.lib.core.common.plugin.api.model.GameInfo;

public class LaunchRequest extends SimpleHttp.BaseRequest<GameInfo> {
    public final GameLauncher.LauncherRegistry launcher;
    public final Activity hostActivity;
    public final String actionName;

    public LaunchRequest(GameLauncher.LauncherRegistry launcherRegistry, String str, Activity activity, String str2) {
        super(str);
        this.launcher = launcherRegistry;
        this.hostActivity = activity;
        this.actionName = str2;
        final Activity activity2 = this.hostActivity;
        final String str3 = this.actionName;
        // On success the loaded info reaches the registry only if the host activity is still
        // valid; otherwise the result is dropped once the flag is cleared.
        this.successListener = gameInfo -> {
            GameLauncher.LauncherRegistry registry = this.launcher;
            registry.querying = false;
            if (GameLauncher.LauncherRegistry.isActivityInvalid(registry, activity2)) {
                return;
            }
            GameLauncher.LauncherRegistry.onGameInfoLoaded(this.launcher, activity2, gameInfo, str3);
        };
        // Failures pass the code and message to the registry's error reporter.
        this.failListener = (code, message) -> {
            GameLauncher.LauncherRegistry registry = this.launcher;
            registry.querying = false;
            GameLauncher.LauncherRegistry.reportError(registry, code, message);
        };
    }
}
