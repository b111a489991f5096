package app.cloud.game.core.gaming.status;

import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;

import ui.contract.GameStatusContract;

/**
 * The gaming plugin's game status: the trial time known for the game being started, which the
 * launcher checks before a trial-limited game starts.
 */
public class GameStatusService implements GameStatusContract {
    public TrialGameRemainResp trialData;

    @Override
    public void onRegistered() {
    }
}
