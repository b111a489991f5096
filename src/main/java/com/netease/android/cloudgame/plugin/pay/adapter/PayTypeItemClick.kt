/*
 * Moves a pay type list's selection to the tapped row and refreshes the previous and new rows,
 * with no selection callback.
 */
package com.netease.android.cloudgame.plugin.pay.adapter

import android.view.View

class PayTypeItemClick : (View) -> Unit {
    val holder: PayTypeListAdapter.ViewHolder
    val adapter: PayTypeListAdapter

    constructor(holder: PayTypeListAdapter.ViewHolder, adapter: PayTypeListAdapter) {
        this.holder = holder
        this.adapter = adapter
    }

    override fun invoke(view: View) {
        val position = holder.adapterPosition - adapter.headers.size
        // Tapping the already selected row does nothing, and an index outside dataList, such as a
        // negative one, updates selectedPosition but skips the refresh.
        if (position != adapter.selectedPosition) {
            if (adapter.dataList.getOrNull(adapter.selectedPosition) != null) {
                adapter.notifyContentItemChanged(adapter.selectedPosition)
            }
            adapter.selectedPosition = position
            if (adapter.dataList.getOrNull(position) != null) {
                adapter.notifyContentItemChanged(position)
            }
        }
    }
}
