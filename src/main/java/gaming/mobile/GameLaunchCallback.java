/*
 * Failure listener that launches the game regardless of the failure. onFail ignores the error code
 * and reason and starts GameActivity with the activity, game code and source captured at
 * construction.
 */
package gaming.mobile;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.GameActivity;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class GameLaunchCallback implements SimpleHttp.FailListener {
    public final Activity activity;
    public final String gameCode;
    public final String from;
    @Override
    public final void onFail(int errcode, String reason) {
        GameActivity.startGame(this.activity, this.gameCode, this.from);
    }


    public GameLaunchCallback(Activity activity, String gameCode, String from) {
        this.activity = activity;
        this.gameCode = gameCode;
        this.from = from;
    }
}
