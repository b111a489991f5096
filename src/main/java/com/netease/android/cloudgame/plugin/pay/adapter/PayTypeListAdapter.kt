/*
 * Lists PayType entries as TextViews built in code, with no layout file. Each bind restyles its
 * row from selectedPosition: text color, border color and isSelected all follow whether the row is
 * selected. Clicks go to a PayTypeItemClick made once per holder. notifyContentItemChanged maps a
 * dataList index to an adapter position by adding the header count.
 */
package com.netease.android.cloudgame.plugin.pay.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.plugin.pay.model.PayType
import com.netease.android.cloudgame.utils.dpToPx

/** The pay types as a row of choices, one of them selected. */
class PayTypeListAdapter(private val context: Context) : RecyclerView.Adapter<PayTypeListAdapter.ViewHolder>() {
    /** Rows shown before the pay types; adapter positions count them, dataList indexes do not. */
    val headers: MutableList<View> = ArrayList()
    val dataList: MutableList<PayType> = ArrayList()
    /**
     * -1 means no pay type is selected.
     */
    var selectedPosition: Int = -1

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun setData(list: List<PayType>) {
        dataList.clear()
        dataList.addAll(list)
        /**
         * Rebinds all rows. selectedPosition is left as it was.
         */
        notifyDataSetChanged()
    }

    fun notifyContentItemChanged(position: Int) {
        // With one header, dataList index 2 is adapter position 3.
        notifyItemChanged(position + headers.size)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val tv = TextView(context).apply {
            // RecyclerView.LayoutParams because the parent is a RecyclerView.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            // dpToPx converts dp to pixels, so narrow labels still get a 96dp-wide box.
            minWidth = dpToPx(96)
            setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8))
        }
        val holder = ViewHolder(tv)
        // Created once per holder and reused for every position the holder is later bound to.
        val click = PayTypeItemClick(holder, this)
        tv.setOnClickListener { click(it) }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val payType = dataList[position]
        // Computed once and drives isSelected, the text color and the border color together.
        val selected = position == selectedPosition
        // WeChat and WeChatRedirect share one label resource, so their rows read the same.
        holder.textView.setText(payType.labelRes)
        holder.textView.isSelected = selected
        holder.textView.setTextColor(if (selected) SELECTED_COLOR else Color.DKGRAY)
        // A new drawable on each bind gives every row its own border state.
        holder.textView.background = GradientDrawable().apply {
            cornerRadius = dpToPx(4).toFloat()
            setStroke(dpToPx(1), if (selected) SELECTED_COLOR else Color.LTGRAY)
        }
    }

    private companion object {
        /**
         * Parsed once and used for both the text and the border of the selected row.
         */
        val SELECTED_COLOR = Color.parseColor("#FF5A9E2F")
    }
}
