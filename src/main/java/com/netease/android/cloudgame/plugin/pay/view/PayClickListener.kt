/*
 * On click, passes the recharge view's currently selected item to its pay listener, when both the
 * item and the listener exist.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.view.View

internal class PayClickListener(private val rechargeView: PayRechargeView, private val context: Context) : (View) -> Unit {

    override fun invoke(v: View) {
        val selection = rechargeView.selection
        // getOrNull turns an out-of-range index into null, so a stale index such as 3 in a 3-item
        // list pays for nothing.
        val info = selection.list.getOrNull(selection.index)
        if (info != null) {
            rechargeView.payClickListener?.invoke(info)
        }
    }
}
