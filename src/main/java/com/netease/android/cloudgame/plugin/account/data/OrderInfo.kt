package com.netease.android.cloudgame.plugin.account.data

import com.google.gson.annotations.SerializedName

/** An order as the order API returns it (POST /api/v2/orders, GET /api/v2/orders/{id}). */
class OrderInfo {
    @SerializedName("order_id")
    var orderId: String? = null

    @SerializedName("recharge_id")
    var rechargeId: String? = null

    @SerializedName("pay_method")
    var payMethod: String? = null

    /** "unpaid" until the payment is confirmed, then "paid". */
    @SerializedName("status")
    var status: String? = null

    @SerializedName("pay_url")
    var payUrl: String? = null

    @SerializedName("create_time")
    var createTime: Long = 0

    val isPaid: Boolean
        get() = status == STATUS_PAID

    companion object {
        const val STATUS_PAID = "paid"
        const val STATUS_UNPAID = "unpaid"
    }
}
