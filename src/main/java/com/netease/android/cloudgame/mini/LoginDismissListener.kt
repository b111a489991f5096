/*
 * Logs the user out through the platform contract when the dialog it listens to is dismissed;
 * MiniQuickView's register-denied dialog uses it.
 */
package com.netease.android.cloudgame.mini

import android.content.DialogInterface

import app.plugin.ServiceLocator
import ui.contract.PlatformContract

internal object LoginDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        ServiceLocator.get(PlatformContract::class.java).logout()
    }
}
