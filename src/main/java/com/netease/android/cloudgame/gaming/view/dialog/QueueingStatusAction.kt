/*
 * Handles the cancel-queue button by opening a confirmation dialog; only confirming leaves the
 * queue. Confirming sends a dequeue request through the named push socket service, posts the same
 * request object to the event bus and sets the launcher status to FAIL. All three steps are
 * skipped when the queue status already holds an error, and the queue result dialog is then closed
 * either way.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.view.View
import app.event.EventBus2
import app.event.EventBusHolder
import app.gaming.queue.GameQueueResultDialog
import app.plugin.ServiceLocator
import ui.contract.SocketContract
import app.ui.dialog.DialogBuilder
import app.queue.DequeueRequest
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher
import com.netease.android.cloudgame.utils.stringOf

/**
 * 点击了取消排队按钮
 */
internal class QueueingStatusAction(private val dialog: GameQueueResultDialog) : (View) -> Unit {
    override fun invoke(v: View) {
        val context = dialog.activity
        val confirmDialog = DialogBuilder(context)
        confirmDialog.text = stringOf(R.string.general_quit_queue_confirm_again)
        confirmDialog.confirmTxt = stringOf(R.string.common_ok)
        confirmDialog.confirmListener = View.OnClickListener {
            // With an error already recorded, no dequeue is sent, but the result dialog still
            // closes below.
            if (!dialog.queueStatus.queueError) {
                val request = DequeueRequest()
                ServiceLocator.getNamedService("push", SocketContract::class.java).send(request.toString())
                (EventBusHolder.instance as EventBus2).post(request)
                (GameLauncher.instance as GameLauncher.LauncherRegistry).status =
                    GameLauncher.LauncherStatus.FAIL
            }
            dialog.dismiss()
        }
        confirmDialog.confirmWidth = -1
        confirmDialog.cancelTxt = stringOf(R.string.common_cancel)
        // Cancel runs a no-op, so no dequeue is sent and the queue result dialog stays open.
        confirmDialog.cancelListener = EmptyQueueingClickListener
        confirmDialog.create()
        confirmDialog.show()
    }
}
