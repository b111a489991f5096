package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.R

/**
 * One page of recharge goods: a description line with a help button, the goods (one selected at a
 * time) and a pay button for the selected one.
 */
class PayRechargeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val descTv: TextView
    private val helpBtn: View
    private val goodsList: LinearLayout
    private val payBtn: TextView
    private var dataList: List<RechargeInfo> = emptyList()
    private var selected = -1
    private var payClickListener: ((RechargeInfo) -> Unit)? = null
    private var itemSelectListener: ((RechargeInfo) -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.launchpay_recharge_view, this, true)
        descTv = findViewById(R.id.launchpay_recharge_desc)!!
        helpBtn = findViewById(R.id.launchpay_recharge_help)!!
        goodsList = findViewById(R.id.launchpay_recharge_goods)!!
        payBtn = findViewById(R.id.launchpay_recharge_pay)!!
        payBtn.setOnClickListener {
            dataList.getOrNull(selected)?.let { info -> payClickListener?.invoke(info) }
        }
    }

    fun setPayClickListener(listener: (RechargeInfo) -> Unit) {
        payClickListener = listener
    }

    fun setOnItemSelectListener(listener: (RechargeInfo) -> Unit) {
        itemSelectListener = listener
    }

    fun setDescription(desc: CharSequence, onHelpClick: () -> Unit) {
        descTv.text = desc
        helpBtn.setOnClickListener { onHelpClick() }
    }

    fun setDataList(list: List<RechargeInfo>) {
        dataList = list
        goodsList.removeAllViews()
        list.forEachIndexed { index, info ->
            val item = LayoutInflater.from(context).inflate(R.layout.launchpay_recharge_item, goodsList, false)
            item.findViewById<TextView>(R.id.launchpay_recharge_item_name)?.text = info.name
            item.findViewById<TextView>(R.id.launchpay_recharge_item_price)?.text =
                context.getString(R.string.launchpay_price, info.preferentialPrice)
            item.setOnClickListener { select(index) }
            goodsList.addView(item, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        if (list.isNotEmpty()) select(0)
    }

    private fun select(index: Int) {
        selected = index
        for (i in 0 until goodsList.childCount) {
            goodsList.getChildAt(i).isSelected = i == index
        }
        dataList.getOrNull(index)?.let { info ->
            payBtn.text = context.getString(R.string.launchpay_pay_price, info.preferentialPrice)
            itemSelectListener?.invoke(info)
        }
    }
}
