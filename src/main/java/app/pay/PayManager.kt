package app.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.log.Logger

/**
 * Pays an order through a pay channel ("alipay", "unionpay", "balance", ...). No channel's pay SDK
 * is linked into this build, so every channel answers [RESULT_UNPAID]; the order's real state is
 * then read from the server.
 */
object PayManager {
    const val RESULT_PAID = 1
    const val RESULT_UNPAID = 0

    /** Told on the main thread how the channel ended the payment. */
    fun interface PayListener {
        fun onPayResult(channel: String, result: Int)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun pay(activity: Activity, channel: String, payUrl: String?, listener: PayListener?) {
        Logger.i("PayManager", "pay channel=$channel, url=$payUrl, no channel SDK: unpaid")
        mainHandler.post { listener?.onPayResult(channel, RESULT_UNPAID) }
    }
}
