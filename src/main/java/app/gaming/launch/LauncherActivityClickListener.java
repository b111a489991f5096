/*
 * Click listener that, on any click, asks the launcher registry to show its obtain-time view for
 * the captured activity and cancel handle; the clicked view itself is not used.
 */
package app.gaming.launch;

import android.app.Activity;
import android.view.View;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

public final class LauncherActivityClickListener implements View.OnClickListener {
    public final GameLauncher.LauncherRegistry launcher;
    public final Activity activity;
    public final GameLauncher.CancelHandle callback;

    public LauncherActivityClickListener(GameLauncher.LauncherRegistry launcherRegistry, Activity activity2, GameLauncher.CancelHandle cancelHandle) {
        this.launcher = launcherRegistry;
        this.activity = activity2;
        this.callback = cancelHandle;
    }

    @Override
    public final void onClick(View view) {
        this.launcher.showObtainTime(this.activity, this.callback);
    }
}
