/*
 * Handles the cancel button in the special queue state with the same confirm-then-dequeue flow as
 * the normal queue. The confirmation's OK sends a dequeue request to the push socket service,
 * posts it on the event bus and marks the launcher FAIL, unless the queue status already reports
 * an error. It then dismisses the queue result dialog. Cancel uses the special no-op listener.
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
 * 特殊排队点击按钮
 */
internal class SpecialQueuingStatusAction(private val dialog: GameQueueResultDialog) : (View) -> Unit {
    override fun invoke(v: View) {
        val context = dialog.activity
        val confirmDialog = DialogBuilder(context)
        confirmDialog.text = stringOf(R.string.general_quit_queue_confirm_again)
        confirmDialog.confirmTxt = stringOf(R.string.common_ok)
        confirmDialog.confirmListener = View.OnClickListener {
            if (!dialog.queueStatus.queueError) {
                val request = DequeueRequest()
                // The request is serialized once for the socket, while the event bus receives the
                // request object itself.
                val s = request.toString()
                ServiceLocator.getNamedService("push", SocketContract::class.java).send(s)
                (EventBusHolder.instance as EventBus2).post(request)
                (GameLauncher.instance as GameLauncher.LauncherRegistry).status =
                    GameLauncher.LauncherStatus.FAIL
            }
            dialog.dismiss()
        }
        confirmDialog.confirmWidth = -1
        confirmDialog.cancelTxt = stringOf(R.string.common_cancel)
        // A no-op cancel leaves both the queue and the result dialog untouched.
        confirmDialog.cancelListener = EmptySpecialQueuingClickListener
        confirmDialog.create()
        confirmDialog.show()
    }
}
