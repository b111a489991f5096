/*
 * Sits between TaskExecutor and the caller's callback, relaying the Boolean result through the
 * main handler so callback runs on the main thread.
 */
package app.lib.core.common.gaming.state

import app.cloud.game.core.gaming.status.GameStatusService
import app.lib.core.common.plugin.api.model.GameInfo
import app.task.TaskExecutor
import com.netease.android.cloudgame.application.CGApp

/** Hands TrialTimeTask's answer to callback on the main thread. */
class TrialTimeResultCallback(
    private val status: GameStatusService,
    private val callback: TaskExecutor.Callback<Boolean>,
    private val gameInfo: GameInfo
) : TaskExecutor.ResultCallbackItem<Boolean> {
    override fun onResult(result: Boolean?) {
        // A null result counts as false, so callback always gets true or false.
        CGApp.getMainHandler().post { callback.onResult(result == true) }
    }
}
