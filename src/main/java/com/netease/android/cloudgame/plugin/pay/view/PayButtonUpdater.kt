/*
 * Refreshes the pay button whenever the selected recharge item changes. The button is always made
 * visible; a null item disables it and clears its text, while a non-null item enables it, shows
 * the formatted price text, and is then passed on to the recharge view's item-select listener, if
 * one is set.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.view.View
import app.plugin.pay.binding.PayViewHolder
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.utils.formatStringRes
import com.netease.android.cloudgame.utils.getStringRes

internal class PayButtonUpdater(
    private val payViewHolder: PayViewHolder,
    private val rechargeView: PayRechargeView,
    private val context: Context,
) : (RechargeInfo?) -> Unit {

    override fun invoke(info: RechargeInfo?) {
        payViewHolder.payBtn.apply {
            visibility = View.VISIBLE
            isEnabled = info != null
            text = if (info == null) {
                ""
            } else {
                // A null priceStr becomes an empty string, so the format call never receives null.
                formatStringRes(R.string.pay_btn_text_param, info.priceStr ?: "", getStringRes(R.string.pay_right_now))
            }
        }
        if (info != null) {
            rechargeView.onItemSelectListener?.invoke(info)
        }
    }
}
