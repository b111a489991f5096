package app.gaming.netstats;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import gaming.util.GamingUtil;
import kotlin.jvm.functions.Function0;

/**
 * "Restart game" confirmed: runs onConfirm (hides the menu), releases the running game and then
 * starts the same game through the launcher from this screen, which closes once the launcher has
 * its new ticket.
 */
public final class GameRestartAction implements View.OnClickListener {
    private final Activity activity;
    @Nullable
    private final Function0<?> onConfirm;

    public GameRestartAction(Activity activity, @Nullable Function0<?> onConfirm) {
        this.activity = activity;
        this.onConfirm = onConfirm;
    }

    @Override
    public void onClick(View view) {
        if (onConfirm != null) {
            onConfirm.invoke();
        }
        GamingContext runtime = GamingUtil.getRuntime(activity);
        if (runtime == null || activity.isFinishing()) {
            return;
        }
        RuntimeRequest request = runtime.getRequest();
        runtime.releaseAndRun(() -> {
            // With no request there is no game to launch again.
            if (activity.isFinishing() || request == null) {
                return;
            }
            GameLauncher.LauncherRegistry launcher = (GameLauncher.LauncherRegistry) GameLauncher.instance;
            launcher.listeners.add(new GameLauncher.LauncherStatusListener() {
                @Override
                public void onStatusChanged(GameLauncher.LauncherStatus status, int progress, GameLauncher.LauncherDetail detail) {
                    if (status == GameLauncher.LauncherStatus.SUCCESS || status == GameLauncher.LauncherStatus.FAIL) {
                        // Removed after the launcher's loop over its listeners.
                        new Handler(Looper.getMainLooper()).post(() -> launcher.listeners.remove(this));
                    }
                    if (status == GameLauncher.LauncherStatus.SUCCESS) {
                        activity.finish();
                    }
                }
            });
            GameLauncher.instance.launch(activity, request.gameCode, null, null);
        });
    }
}
