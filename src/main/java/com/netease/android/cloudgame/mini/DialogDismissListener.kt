/*
 * Logs the user out through the platform contract whenever a dialog using this listener is
 * dismissed.
 */
package com.netease.android.cloudgame.mini

import android.content.DialogInterface
import app.plugin.ServiceLocator
import ui.contract.PlatformContract

object DialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        ServiceLocator.get(PlatformContract::class.java).logout()
    }
}
