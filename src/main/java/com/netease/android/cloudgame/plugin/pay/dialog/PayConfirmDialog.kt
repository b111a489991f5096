/*
 * Shows a payment confirmation for one recharge item and lets the user pick a pay type from a
 * horizontal list whose first entry starts selected. Tapping pay reports an analytics event and
 * sends an order creation request whose success handler receives this dialog and the chosen pay
 * type. queryOrder shows a reused loading dialog and sends an order query whose listeners also get
 * the dialog and the order. onDismiss closes that loading dialog, and reportPayResult sends the
 * final outcome as an event.
 */
package com.netease.android.cloudgame.plugin.pay.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.android.arouter.launcher.ARouter
import app.network.ApiPaths
import com.netease.android.cloudgame.common.FeatureCheck
import com.netease.android.cloudgame.common.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import app.lib.core.common.util.ActionCallback2
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.data.OrderInfo
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.plugin.pay.adapter.PayTypeListAdapter
import com.netease.android.cloudgame.plugin.pay.databinding.AgreementBinding
import com.netease.android.cloudgame.plugin.pay.model.PayType
import com.netease.android.cloudgame.plugin.pay.request.CreateOrderErrorListener
import app.pay.confirm.PayOrderCallback
import com.netease.android.cloudgame.plugin.pay.request.OrderCreateRequest
import com.netease.android.cloudgame.plugin.pay.request.OrderQueryRequest
import com.netease.android.cloudgame.plugin.pay.request.QueryErrorListener
import com.netease.android.cloudgame.plugin.pay.request.QuerySuccessListener
import com.netease.android.cloudgame.plugin.pay.widget.PayTypeItemDecoration
import app.context.AppContextHolder
import com.netease.android.cloudgame.utils.colorOf
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getStr
import com.netease.android.cloudgame.utils.setClickListener
import gaming.util.GamingUtil
import java.util.HashMap

/**
 * rechargeInfo supplies the price text, recharge id and goods type, and from is copied into the
 * order's extra parameter.
 */
class PayConfirmDialog(
    context: Activity,
    private val rechargeInfo: RechargeInfo,
    private val from: String?,
    val callback: ActionCallback2?,
    extra: ActionCallback2?,
) : BaseDialog2(context, R.style.PayConfirmDialogTheme) {
    /**
     * The lateinit views and adapter are assigned in onCreate, so reading them before then throws.
     */
    private lateinit var payTypeRv: RecyclerView
    private lateinit var payBtn: TextView
    private lateinit var backBtn: View
    private var priceTv: TextView? = null
    private var titleTv: TextView? = null
    /**
     * Created on the first queryOrder call, reused afterwards, and closed together with this
     * dialog.
     */
    var loadingDialog: Dialog? = null
    private lateinit var adapter: PayTypeListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Portrait uses the portrait layout, and landscape or an undefined orientation falls back
        // to the landscape layout.
        val layoutId = if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            R.layout.pay_confirm_dialog_port
        } else {
            R.layout.pay_confirm_dialog
        }
        val view = layoutInflater.inflate(layoutId, null)
        contentView = view
        // In portrait the content is docked full width at the bottom; otherwise it is centered at
        // its own size.
        contentLayoutParams = if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams(
                MATCH_PARENT, WRAP_CONTENT,
                Gravity.BOTTOM
            )
        } else {
            FrameLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT,
                Gravity.CENTER
            )
        }
        setWindowMode(BaseDialog.WindowMode.FULL_SCREEN)

        backgroundColor = colorOf(R.color.enhance_global_transparent)

        super.onCreate(savedInstanceState)
        window?.apply {
            // ORs the host activity's window flags into the dialog window so the dialog keeps the
            // same window behaviour as its host.
            addFlags(activityContext.window.attributes.flags)
        }
        // Outside taps are ignored, so only the back button or a dismiss call closes it.
        setCanceledOnTouchOutside(false)

        // These ids must exist in both layouts, since a missing one throws when the dialog is
        // created, while price_tv and title_tv may be absent.
        payTypeRv = view.findViewById(R.id.pay_type_rv)!!
        payBtn = view.findViewById(R.id.pay_btn)!!
        backBtn = view.findViewById(R.id.back_btn)!!
        priceTv = view.findViewById(R.id.price_tv)
        titleTv = view.findViewById(R.id.title_tv)

        payTypeRv.addItemDecoration(PayTypeItemDecoration())
        (payTypeRv.itemAnimator as? SimpleItemAnimator)?.run {
            // Turning off change animations stops the crossfade when a selection change rebinds
            // two rows.
            supportsChangeAnimations = false
        }
        payTypeRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = PayTypeListAdapter(context).apply {
            selectedPosition = 0
        }
        // Either branch yields two pay types, and the choice rests only on the result of
        // FeatureCheck.matchesAny.
        val payTypes = if (FeatureCheck.matchesAny(1, 2, 3)) {
            listOf(PayType.WeChat.item, PayType.Alipay.item)
        } else {
            listOf(PayType.Unionpay.item, PayType.Balance.item)
        }
        adapter.setData(payTypes)
        payTypeRv.adapter = adapter

        priceTv?.text = getStr(R.string.pay_symbol_param, rechargeInfo.priceStr)
        titleTv?.text = getStr(R.string.pay_confirm_with_param, rechargeInfo.priceStr)
        // Only the button text falls back to an empty string when priceStr is null.
        payBtn.text = getStr(R.string.pay_btn_text_param, rechargeInfo.priceStr ?: "", getStr(R.string.pay_right_now))

        backBtn.setClickListener {
            // Dismissing here also runs onDismiss, which closes any loading dialog.
            dismiss()
        }

        payBtn.setClickListener {
            // This is null when selectedPosition is outside the list, for example when the list is
            // empty, and then a tip is shown and nothing is sent.
            val payType = adapter.dataList.getOrNull(adapter.selectedPosition)
            if (payType == null) {
                GamingUtil.showToastRes(R.string.pay_select_pay_type_tips)
                return@setClickListener
            }

            // A microGoodsType of 0 selects the time event id, and any other value selects the
            // member one.
            val eventId = if (rechargeInfo.microGoodsType == 0) {
                "mini_vip_time_paymennt_confirm"
            } else {
                "mini_vip_member_paymennt_confirm"
            }
            (AppContextHolder.getReporter() as ReporterImpl).reportEvent(eventId, HashMap<String, String>().apply {
                put("recharge_id", rechargeInfo.rechargeId ?: "")
                put("pay_type", payType.reportType ?: "")
            })

            // This local map shadows the constructor's extra parameter and is sent as a nested
            // params value, with from possibly null.
            val extra = HashMap<String, Any?>().apply {
                put("from", from)
            }
            // Each tap sends a new create request; its success path gets this dialog and payType,
            // and failures go to CreateOrderErrorListener.
            val request = OrderCreateRequest(ApiPaths.format("/api/v2/orders")).apply {
                params["recharge_id"] = rechargeInfo.rechargeId
                params["pay_method"] = payType.payMethod
                params["extra"] = extra
                onSuccess = PayOrderCallback(this@PayConfirmDialog, payType)
                onError = CreateOrderErrorListener
            }
            SimpleHttp.GroupRequest.execute(request)
        }

        // 用户协议
        val bind = AgreementBinding.bind(view)
        // Opens the routed landscape web view with the given URL, navigating from this dialog's
        // context.
        val gotoAgreement = fun(url: String) {
            ARouter.getInstance().build("/link/LandscapeWebViewActivity")
                .withString("URL", url)
                .navigation(context)
        }
        bind.vipAgreementTv.setClickListener {
            gotoAgreement(getStr(R.string.config_cloud_agreement))
        }
        bind.refundAgreementTv.setClickListener {
            // The path is appended with no separator, so webBase needs a trailing slash to form a
            // valid URL.
            gotoAgreement(ApiPaths.env.webBase + "license/refundpolicy")
        }

        // Reports that the dialog was opened, using the same goods type rule as the confirm event.
        val eventId = if (rechargeInfo.microGoodsType == 0) {
            "mini_vip_time_paymennt"
        } else {
            "mini_vip_member_paymennt"
        }
        (AppContextHolder.getReporter() as ReporterImpl).reportEvent(eventId, HashMap<String, String>().apply {
            put("recharge_id", rechargeInfo.rechargeId ?: "")
        })
    }

    override fun onDismiss(di: DialogInterface?) {
        super.onDismiss(di)
        // Closes the loading dialog so it does not stay on screen after the confirmation goes
        // away.
        loadingDialog?.dismiss()
    }

    /**
     * Shows the loading dialog and queries the given order, and the query's listeners receive both
     * this dialog and the order.
     */
    fun queryOrder(order: OrderInfo) {
        // The loading dialog is built only once, so repeated queries reuse the same instance and
        // its message.
        if (loadingDialog == null) {
            val message = getStr(R.string.pay_load_result_tips)
            val customDialog = BaseDialog2(
                activityContext,
                com.netease.android.cloudgame.commonui.R.style.AppTheme_DialogTheme
            )
            // Uses the common loading layout, clears any custom content view and params, and sizes
            // the window to wrap its content.
            customDialog.layoutResId = com.netease.android.cloudgame.commonui.R.layout.common_dialog_loading_layout
            customDialog.contentView = null
            customDialog.contentLayoutParams = null
            customDialog.cornerRadius = dpToPx(4)
            customDialog.windowMode = BaseDialog.WindowMode.WRAP
            customDialog.cancelable = true
            customDialog.backgroundColor = null
            // create() is called before the state_message lookup so that the lookup runs on a
            // created dialog.
            customDialog.create()
            if (!TextUtils.isEmpty(message)) {
                customDialog.findViewById<TextView>(com.netease.android.cloudgame.commonui.R.id.state_message)!!.text = message
            }
            loadingDialog = customDialog
            // Back can still cancel it because cancelable is true, but outside taps do not.
            customDialog.setCanceledOnTouchOutside(false)
        }
        loadingDialog?.show()
        // order.orderId is passed as the value for the %s placeholder in the order path.
        val request = OrderQueryRequest(order, ApiPaths.format("/api/v2/orders/%s", order.orderId)).apply {
            onSuccess = QuerySuccessListener(this@PayConfirmDialog, order)
            onError = QueryErrorListener(this@PayConfirmDialog, order)
        }
        SimpleHttp.GroupRequest.execute(request)
    }

    /**
     * Null ids become empty strings and error_msg is sent only on failure, so success false with
     * all nulls sends state 0 and three empty values.
     */
    fun reportPayResult(success: Boolean, orderId: String?, rechargeId: String?, errorMsg: String?) {
        (AppContextHolder.getReporter() as ReporterImpl).reportEvent("mini_pay_result", HashMap<String, String>().apply {
            put("state", if (success) "1" else "0")
            put("recharge_id", rechargeId ?: "")
            put("order_id", orderId ?: "")
            if (success.not()) {
                put("error_msg", errorMsg ?: "")
            }
        })
    }

}
