/*
 * One page of recharge goods built from launchpay_recharge_view, with the goods in a horizontal
 * MobileGameRechargeAdapter list. Selection, pay, agreement and refund clicks go to handler
 * classes that are given this view, and through it they read payClickListener,
 * onItemSelectListener and selection. setDataList resets the selection to the first item and
 * reports it through the adapter's onSelected.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.plugin.pay.binding.PayViewHolder
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.plugin.pay.adapter.MobileGameRechargeAdapter

/**
 * One page of recharge goods: a description line with a help button, the goods (one selected at a
 * time), a pay button for the selected one and the agreement links.
 */
class PayRechargeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** The goods and the index of the selected one (-1: none). */
    class Selection(val list: List<RechargeInfo>, val index: Int)

    private val descTv: TextView
    private val helpBtn: View
    private val adapter = MobileGameRechargeAdapter(context)
    /**
     * The private setter means only setPayClickListener assigns it, while the handlers can still
     * read it.
     */
    var payClickListener: ((RechargeInfo) -> Unit)? = null
        private set
    var onItemSelectListener: ((RechargeInfo) -> Unit)? = null
        private set
    /**
     * Each read builds a new Selection around the adapter's own dataList object, so later setData
     * calls show through it.
     */
    val selection: Selection
        get() = Selection(adapter.dataList, adapter.selectedPosition)

    init {
        orientation = VERTICAL
        // attachToRoot is true, so the layout's views become this view's children and the lookups
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.launchpay_recharge_view, this, true)
        descTv = findViewById(R.id.launchpay_recharge_desc)!!
        helpBtn = findViewById(R.id.launchpay_recharge_help)!!
        findViewById<RecyclerView>(R.id.launchpay_recharge_goods)!!.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.adapter = adapter
        }
        val holder = PayViewHolder(findViewById(R.id.launchpay_recharge_pay)!!)
        // Receives the selected RechargeInfo, or null when there is none, and updates the pay
        // button through the holder.
        adapter.onSelected = PayButtonUpdater(holder, this, context)
        val pay = PayClickListener(this, context)
        holder.payBtn.setOnClickListener { pay(it) }
        val agreement = AgreementClickListener(this)
        // These are the same ids that AgreementBinding binds.
        findViewById<View>(R.id.vip_agreement_tv)!!.setOnClickListener { agreement(it) }
        val refund = RefundPolicyClickListener(this)
        findViewById<View>(R.id.refund_agreement_tv)!!.setOnClickListener { refund(it) }
    }

    fun setPayClickListener(listener: (RechargeInfo) -> Unit) {
        payClickListener = listener
    }

    fun setOnItemSelectListener(listener: (RechargeInfo) -> Unit) {
        onItemSelectListener = listener
    }

    fun setDescription(desc: CharSequence, onHelpClick: () -> Unit) {
        descTv.text = desc
        // Replaces any help listener set by an earlier call.
        helpBtn.setOnClickListener { onHelpClick() }
    }

    /** Shows the goods with the first one selected. */
    fun setDataList(list: List<RechargeInfo>) {
        // Set before setData so the rebind marks row 0. Three goods give 0; an empty list gives
        // -1.
        adapter.selectedPosition = if (list.isEmpty()) -1 else 0
        adapter.setData(list)
        // Fires even for an empty list, with null. Only onSelected is called here, not
        // onItemSelectListener.
        adapter.onSelected?.invoke(list.firstOrNull())
    }
}
