/*
 * Shows RechargeInfo rows in a RecyclerView and marks the row at selectedPosition as selected.
 * Clicks are handled by a MobileGameRechargeItemClick made once per holder. The caller sets
 * selectedPosition and onSelected. getItemCount counts dataList only, while
 * notifyContentItemChanged shifts indexes by the header count.
 */
package com.netease.android.cloudgame.plugin.pay.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.R

/** The recharge goods as a row of choices, one selected; onSelected hears each new selection. */
class MobileGameRechargeAdapter(private val context: Context) :
    RecyclerView.Adapter<MobileGameRechargeAdapter.ViewHolder>() {
    /** Rows shown before the goods; adapter positions count them, dataList indexes do not. */
    val headers: MutableList<View> = ArrayList()
    val dataList: MutableList<RechargeInfo> = ArrayList()
    /**
     * -1 means no row is selected. Bind compares this against each position.
     */
    var selectedPosition: Int = -1
    /**
     * Nullable so that an empty list can report "no selection", as PayRechargeView.setDataList
     * does.
     */
    var onSelected: ((RechargeInfo?) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws if the inflated item layout lacks this id.
         */
        val name: TextView = view.findViewById(R.id.launchpay_recharge_item_name)!!
        val price: TextView = view.findViewById(R.id.launchpay_recharge_item_price)!!
    }

    fun setData(list: List<RechargeInfo>) {
        dataList.clear()
        dataList.addAll(list)
        // Rebinds every row. selectedPosition is not touched, so callers set it before calling
        // this.
        notifyDataSetChanged()
    }

    fun notifyContentItemChanged(position: Int) {
        // With 2 headers, dataList index 0 is adapter position 2.
        notifyItemChanged(position + headers.size)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the view itself.
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.launchpay_recharge_item, parent, false))
        // The handler gets the holder and adapter rather than a fixed position, since holders are
        // rebound to other positions.
        val click = MobileGameRechargeItemClick(holder, this)
        holder.itemView.setOnClickListener { click(it) }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = dataList[position]
        holder.name.text = info.name
        holder.price.text = context.getString(R.string.launchpay_price, info.preferentialPrice)
        // Set on every bind because a recycled holder may still carry the previous row's state.
        holder.itemView.isSelected = position == selectedPosition
    }
}
