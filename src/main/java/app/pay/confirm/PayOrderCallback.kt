/*
 * Handles the response of an order-creation request and starts payment for the chosen PayType. An
 * order without an id stops with a toast. Redirect types are accepted only for PayType.WeChat and
 * WeChatRedirect, and only when that app is installed. For those, GamePayActivity opens payUrl
 * with an encoded return address, and a fresh shared flag lets PayRedirectCallback query the order
 * once. Every other type goes straight to PayManager.pay with a PayResultCallback.
 */
package app.pay.confirm

import app.network.ApiPaths
import app.context.AppContextHolder
import app.log.Logger
import com.netease.android.cloudgame.plugin.account.data.OrderInfo
import com.netease.android.cloudgame.plugin.pay.model.PayType
import app.util.AppInfo
import com.netease.android.cloudgame.gaming.GamePayActivity
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.plugin.pay.dialog.PayConfirmDialog
import gaming.util.GamingUtil
import kotlin.jvm.internal.Ref
import java.net.URLEncoder

class PayOrderCallback<T>(private val dialog: PayConfirmDialog,
                          private val payType: PayType) : SimpleHttp.SuccessListener<T> {

    override fun onSuccess(data: T) {
        val orderInfo = data as OrderInfo
        if (orderInfo.orderId.isNullOrEmpty()) {
            GamingUtil.showStatusToastRes(R.string.common_data_wrong_tips)
            return
        }

        if (payType.isRedirect) {
            if (payType != PayType.WeChat && payType != PayType.WeChatRedirect) {
                GamingUtil.showStatusToastRes(R.string.pay_type_not_support)
                return
            }
            if (!AppInfo.isWeixinInstalled()) {
                GamingUtil.showStatusToastRes(R.string.gaming_weixinpay_weixin_not_install)
                return
            }
            // For order id 42 the return address is the download base URL followed by
            // /#/pay?order=42&type=wx.
            val redirectURL = String.format(
                    ApiPaths.DownloadEndpoints.baseUrl + "/#/pay?order=%s&type=%s", orderInfo.orderId, "wx")
            Logger.i("PayConfirmDialog", "redirect_url: $redirectURL")
            // The whole address is encoded so its own ? and & stay inside the single redirect_url
            // value; if encoding throws, the raw address is used.
            val redirectURLUtf8String = try {
                URLEncoder.encode(redirectURL, "UTF-8")
            } catch (e: Exception) {
                Logger.e("PayConfirmDialog", e)
                redirectURL
            }
            // Relies on payUrl already having a query string, since the parameter is joined with
            // &.
            val url = orderInfo.payUrl + "&redirect_url=" + redirectURLUtf8String
            Logger.i("PayConfirmDialog", "url: $url")

            val notified = Ref.BooleanRef()
            notified.element = false
            GamePayActivity.start(dialog.activity, ApiPaths.DownloadEndpoints.baseUrl, url, PayRedirectCallback(dialog, notified, orderInfo))
            return
        }

        val paymentManager = app.pay.PayManager
        paymentManager.pay(dialog.activity, payType.channel, orderInfo.payUrl, PayResultCallback(dialog, orderInfo))
    }
}
