/*
 * Fetches the trial time left for a game before the launch goes on. On either outcome the launch
 * proceeds to checkGameLimit with the same launcher, activity, GameInfo and Deferred, and a
 * successful reply is first stored on the GameInfo.
 */
package app.gaming.launch;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;

import app.lib.core.common.plugin.api.model.GameInfo;
import app.lib.core.common.util.Deferred;

public class TrialGameRemainRequest extends SimpleHttp.BaseRequest<TrialGameRemainResp> {
    public final GameLauncher.LauncherRegistry launcher;
    public final Activity activity;
    public final GameInfo session;
    public final Deferred listener;

    public TrialGameRemainRequest(final GameLauncher.LauncherRegistry launcher, String url, Activity activity, GameInfo session, Deferred listener) {
        super(url);
        this.launcher = launcher;
        this.activity = activity;
        this.session = session;
        this.listener = listener;
        Activity localActivity = activity;
        GameInfo localSession = session;
        Deferred localListener = listener;

        // A failed fetch does not stop the launch; trialRemain on the GameInfo is left as it was.
        this.failListener = (i, s) -> GameLauncher.LauncherRegistry.checkGameLimit(launcher, localActivity, localSession, localListener);
        GameInfo sessionCopy = session;
        Activity activityCopy = activity;
        Deferred listenerCopy = listener;
        this.successListener = response -> {
            launchWithRemain(sessionCopy, activityCopy, listenerCopy, response);
        };

    }

    /**
     * The response is stored in trialRemain before checkGameLimit runs, so the GameInfo that
     * checkGameLimit receives carries the latest value.
     */
    public void launchWithRemain(GameInfo sess, Activity act, Deferred cb, TrialGameRemainResp response) {
        sess.trialRemain = response;
        GameLauncher.LauncherRegistry.checkGameLimit(launcher, act, sess, cb);
    }
}
