package com.netease.android.cloudgame.plugin.pay.model

import com.netease.android.cloudgame.plugin.pay.R

/**
 * A way to pay. payMethod goes to the order API, reportType to the analytics events. A redirect
 * type pays on the order's web page (GamePayActivity); the others go to PayManager by channel.
 */
enum class PayType(
    val payMethod: String,
    val reportType: String,
    val isRedirect: Boolean,
    val channel: String,
    val labelRes: Int,
) {
    WeChat("wxpay", "wechat", true, "wxpay", R.string.pay2_type_wechat),
    WeChatRedirect("wxpay_h5", "wechat_h5", true, "wxpay", R.string.pay2_type_wechat),
    Alipay("alipay", "alipay", false, "alipay", R.string.pay2_type_alipay),
    Unionpay("unionpay", "unionpay", false, "unionpay", R.string.pay2_type_unionpay),
    Balance("balance", "balance", false, "balance", R.string.pay2_type_balance);

    /** The entry as a row of the pay-type list. */
    val item: PayType
        get() = this
}
