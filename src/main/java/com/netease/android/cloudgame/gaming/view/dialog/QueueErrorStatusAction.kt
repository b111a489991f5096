/*
 * A click action for the queue-error state of the queue result dialog. Unless the queue status
 * already reports an error, it sends a dequeue request over the push socket service, posts the
 * same request to the event bus and marks the launcher FAIL. In every case it then dismisses the
 * dialog.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.view.View
import app.event.EventBus2
import app.event.EventBusHolder
import app.gaming.queue.GameQueueResultDialog
import app.plugin.ServiceLocator
import ui.contract.SocketContract
import app.queue.DequeueRequest
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher

/**
 * 排队出错
 */
internal class QueueErrorStatusAction(private val dialog: GameQueueResultDialog) : (View) -> Unit {

    override fun invoke(v: View) {
        if (!dialog.queueStatus.queueError) {
            val request = DequeueRequest()
            ServiceLocator.getNamedService("push", SocketContract::class.java).send(request.toString())
            (EventBusHolder.instance as EventBus2).post(request)
            (GameLauncher.instance as GameLauncher.LauncherRegistry).status =
                GameLauncher.LauncherStatus.FAIL
        }
        dialog.dismiss()
    }
}
