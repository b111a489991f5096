/*
 * Runs the order query only once when the redirect pay screen finishes; the flag is shared with
 * the code that opened that screen, so any later finish events do nothing.
 */
package app.pay.confirm

import com.netease.android.cloudgame.plugin.account.data.OrderInfo
import com.netease.android.cloudgame.gaming.GamePayActivity
import com.netease.android.cloudgame.plugin.pay.dialog.PayConfirmDialog
import kotlin.jvm.internal.Ref

class PayRedirectCallback(private val dialog: PayConfirmDialog,
                          private val notified: Ref.BooleanRef,
                          private val orderInfo: OrderInfo) : GamePayActivity.OnFinishListener {

    override fun onFinish() {
        if (notified.element) {
            return
        }
        notified.element = true
        dialog.queryOrder(orderInfo)
    }
}
