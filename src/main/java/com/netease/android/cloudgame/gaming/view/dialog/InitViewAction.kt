/*
 * A click action that asks the dialog service to show an alert over the queue result dialog's
 * activity, passing null texts and a -1 argument.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.view.View
import app.gaming.queue.GameQueueResultDialog
import app.plugin.ServiceLocator
import ui.contract.DialogContract

/**
 * 点击后调起支付
 */
internal class InitViewAction(private val dialog: GameQueueResultDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        ServiceLocator.getService(DialogContract::class.java).showAlert(dialog.activity, null, null, null, -1)
    }
}
