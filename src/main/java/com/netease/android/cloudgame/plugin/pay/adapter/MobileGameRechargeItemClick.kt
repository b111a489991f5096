/*
 * Handles a tap on a recharge row by moving the adapter's single selection to the tapped item,
 * refreshing the old and new rows, and reporting the new item through onSelected.
 */
package com.netease.android.cloudgame.plugin.pay.adapter

import android.view.View

class MobileGameRechargeItemClick : (View) -> Unit {
    val holder: MobileGameRechargeAdapter.ViewHolder
    val adapter: MobileGameRechargeAdapter

    constructor(holder: MobileGameRechargeAdapter.ViewHolder, adapter: MobileGameRechargeAdapter) {
        this.holder = holder
        this.adapter = adapter
    }

    override fun invoke(view: View) {
        // Header rows are subtracted, so adapterPosition 3 with one header gives data index 2.
        val position = holder.adapterPosition - adapter.headers.size
        if (position != adapter.selectedPosition) {
            if (adapter.dataList.getOrNull(adapter.selectedPosition) != null) {
                adapter.notifyContentItemChanged(adapter.selectedPosition)
            }
            adapter.selectedPosition = position
            if (adapter.dataList.getOrNull(position) != null) {
                adapter.notifyContentItemChanged(position)
            }
            // Passes null when the new index falls outside dataList.
            adapter.onSelected?.invoke(adapter.dataList.getOrNull(position))
        }
    }
}
