package app.gaming.netstats;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

import gaming.util.GamingUtil;
import kotlin.jvm.functions.Function0;

/**
 * "Restart game" confirmed: runs onConfirm (hides the menu), releases the running game and then
 * recreates the game screen, which starts the same request again.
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
        runtime.releaseAndRun(() -> {
            if (!activity.isFinishing()) {
                activity.recreate();
            }
        });
    }
}
