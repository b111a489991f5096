/*
 * No-argument function that hands its stored Deferred to the registry's unit resolver each time it
 * is invoked, then returns Unit.
 */
package app.gaming.launch;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.lib.core.common.util.Deferred;

public final class LauncherStartAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final Deferred launcher;

    public LauncherStartAction(Deferred actionCallback) {
        this.launcher = actionCallback;
    }

    @Override
    public final kotlin.Unit invoke() {
        GameLauncher.LauncherRegistry.resolveUnit(this.launcher);
        return kotlin.Unit.INSTANCE;
    }
}
