/*
 * One-argument function that calls the registry's no-container-region handler with the captured
 * config, launch parameters and launch type plus the string argument, then returns Unit.
 */
package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import org.json.JSONObject;

public final class LaunchWithConfigAction implements kotlin.jvm.functions.Function1<Object, Object> {
    public final GameLauncher.LauncherRegistry launcher;
    public final JSONObject config;
    public final GameLauncher.LaunchParams launchParams;
    public final int launchType;

    public LaunchWithConfigAction(GameLauncher.LauncherRegistry launcherRegistry, JSONObject jSONObject, GameLauncher.LaunchParams launchParams2, int i) {
        this.launcher = launcherRegistry;
        this.config = jSONObject;
        this.launchParams = launchParams2;
        this.launchType = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to String, so any other non-null type throws ClassCastException
        // while null passes through.
        this.launcher.onNoContainerRegion(this.config, this.launchParams, this.launchType, (String) obj);
        return kotlin.Unit.INSTANCE;
    }
}
