/*
 * Parses a JSON response and runs the given action when its play_id is missing or empty.
 */
package app.plugin.obrevo;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayIdChecker implements SimpleHttp.ResponseHandler {
    public final Runnable emptyAction;

    public PlayIdChecker(Runnable runnable) {
        this.emptyAction = runnable;
    }

    @Override
    public final void onResponse(String response) {
        try {
            String playId = new JSONObject(response).optString("play_id");
            Logger.info("ObreVo", "playIdCheck play_id: " + playId);
            // optString returns an empty string for an absent key, so a missing play_id also
            // triggers the action. A reply that is not valid JSON does nothing at all.
            if (playId.length() == 0) {
                this.emptyAction.run();
            }
        } catch (JSONException ignored) {
        }
    }
}
