package app.lib.core.common.gaming.state

import app.cloud.game.core.gaming.status.GameStatusService
import app.lib.core.common.plugin.api.model.GameInfo
import java.util.concurrent.Callable

/** Whether the game may still be played on trial time: not limited, or time left. */
class TrialTimeTask(private val status: GameStatusService, private val gameInfo: GameInfo) : Callable<Boolean> {
    override fun call(): Boolean {
        val remain = status.trialData ?: gameInfo.trialRemain ?: return false
        return !remain.isLimit() || (remain.getLimitTime() ?: 0L) > 0L
    }
}
