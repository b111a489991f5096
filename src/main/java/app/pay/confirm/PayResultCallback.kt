package app.pay.confirm

import app.pay.PayManager
import com.netease.android.cloudgame.plugin.account.data.OrderInfo
import com.netease.android.cloudgame.plugin.pay.dialog.PayConfirmDialog

/** Whatever the channel says, the order's state is asked of the server. */
class PayResultCallback(private val dialog: PayConfirmDialog,
                        private val orderInfo: OrderInfo) : PayManager.PayListener {
    override fun onPayResult(channel: String, result: Int) {
        dialog.queryOrder(orderInfo)
    }
}
