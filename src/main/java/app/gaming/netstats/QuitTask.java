package app.gaming.netstats;

import android.app.Activity;

import gaming.util.GamingUtil;

/** Runs once the game's session is released on quit: the game's activity finishes. */
public final class QuitTask implements Runnable {
    public final Activity activity;

    public QuitTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GamingUtil.finishActivity(activity);
    }
}
