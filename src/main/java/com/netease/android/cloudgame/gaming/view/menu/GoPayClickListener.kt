/*
 * A go-to-pay button handler that asks the dialog service to show an alert over the given
 * activity, with null texts and a -1 argument.
 */
package com.netease.android.cloudgame.gaming.view.menu

import android.app.Activity
import android.view.View
import app.plugin.ServiceLocator
import ui.contract.DialogContract

/**
 * 点击前往支付消息
 */
internal class GoPayClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        ServiceLocator.getService(DialogContract::class.java).showAlert(activity, null, null, null, -1)
    }
}
