package com.netease.android.cloudgame.plugin.pay.request

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.data.OrderInfo
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.plugin.pay.dialog.PayConfirmDialog
import gaming.util.GamingUtil

/** POST of a new order; params recharge_id, pay_method and extra. The reply is the order. */
class OrderCreateRequest(url: String) : SimpleHttp.PostRequest<OrderInfo>(url) {
    var onSuccess: SimpleHttp.SuccessListener<OrderInfo>?
        get() = successListener
        set(value) {
            successListener = value
        }

    var onError: SimpleHttp.FailListener?
        get() = failListener
        set(value) {
            failListener = value
        }
}

/** GET of an order's state; order is the order being asked about. */
class OrderQueryRequest(val order: OrderInfo, url: String) : SimpleHttp.GetRequest<OrderInfo>(url) {
    var onSuccess: SimpleHttp.SuccessListener<OrderInfo>?
        get() = successListener
        set(value) {
            successListener = value
        }

    var onError: SimpleHttp.FailListener?
        get() = failListener
        set(value) {
            failListener = value
        }
}

/** An order that could not be created: the server's message, or a general one, as a toast. */
object CreateOrderErrorListener : SimpleHttp.FailListener {
    override fun onFail(code: Int, msg: String?) {
        if (msg.isNullOrEmpty()) {
            GamingUtil.showToastRes(R.string.pay2_create_order_fail)
        } else {
            GamingUtil.showToast(msg)
        }
    }
}

/**
 * The order's state after a payment attempt: paid closes the confirm dialog and runs its callback;
 * anything else leaves it open for another try. Both are reported as mini_pay_result.
 */
class QuerySuccessListener(private val dialog: PayConfirmDialog, private val order: OrderInfo) :
    SimpleHttp.SuccessListener<OrderInfo> {
    override fun onSuccess(response: OrderInfo?) {
        dialog.loadingDialog?.dismiss()
        val paid = response?.isPaid == true
        val rechargeId = order.rechargeId ?: response?.rechargeId
        dialog.reportPayResult(paid, order.orderId, rechargeId, if (paid) null else response?.status)
        if (paid) {
            GamingUtil.showToastRes(R.string.pay2_pay_success)
            dialog.dismiss()
            dialog.callback?.call()
        } else {
            GamingUtil.showToastRes(R.string.pay2_pay_not_finished)
        }
    }
}

/** The order's state could not be read: reported as a failed payment; the dialog stays open. */
class QueryErrorListener(private val dialog: PayConfirmDialog, private val order: OrderInfo) :
    SimpleHttp.FailListener {
    override fun onFail(code: Int, msg: String?) {
        dialog.loadingDialog?.dismiss()
        dialog.reportPayResult(false, order.orderId, order.rechargeId, msg ?: code.toString())
        GamingUtil.showToastRes(R.string.pay2_query_order_fail)
    }
}
