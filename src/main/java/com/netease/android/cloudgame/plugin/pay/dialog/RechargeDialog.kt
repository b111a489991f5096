/*
 * Shows a recharge dialog that starts in a loading state, then fills in the account header and one
 * or more tabs of recharge items once both the recharge list and the user info are available.
 * onCreate inflates a portrait or landscape layout, wraps it in stateLayout and fires two
 * independent requests: the recharge list through SimpleHttp and the user info through
 * AccountContract. refreshContent returns early until both rechargeList and userInfo are set, so
 * it only builds content once both are present. Taps on items open PayConfirmDialog, and taps on
 * descriptions or card icons open a help fragment whose texts come from the "mini" remote config.
 * Dismissing runs dismissCallback unless callbackHandled is set.
 */
package com.netease.android.cloudgame.plugin.pay.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.commonui.R
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.plugin.pay.view.MultiTabView
import com.netease.android.cloudgame.plugin.pay.view.StateLayout
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.pay.R as PayR
import com.netease.android.cloudgame.tools.R as ToolsR
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatDate
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.gone
import com.netease.android.cloudgame.utils.setClickListener
import com.netease.android.cloudgame.utils.setMargins
import com.netease.android.cloudgame.utils.setVisible
import com.netease.android.cloudgame.utils.showFragment
import com.netease.android.cloudgame.utils.visible
import app.lib.core.common.util.PlatformUtil
import com.netease.android.cloudgame.plugin.pay.view.PayRechargeHeader
import app.context.AppContextHolder
import app.network.ApiPaths
import app.plugin.ServiceLocator
import app.pay.confirm.RechargeLayoutListener
import com.netease.android.cloudgame.plugin.pay.view.PayRechargeView
import ui.contract.AccountContract
import app.mibetix.MiniV1Config
import app.lib.core.common.util.ActionCallback2 as ActionCallback
import core.kit.shared.app.util.ReleaseUtil
import unnamed.RechargeDismissCallback
import unnamed.RechargeHttpCallback

/**
 * A positive selectedTab selects the tab at position 1 once content is built, anything else
 * selects position 0. from is sent as a request parameter and passed on to PayConfirmDialog.
 */
class RechargeDialog(
    activity: Activity,
    private var selectedTab: Int?,
    private val from: String?,
    val successCallback: ActionCallback?,
    private var dismissCallback: ActionCallback?
) :
    BaseDialog(activity, R.style.AppTheme_DialogTheme), MultiTabView.OnTabChangeListener {

    /**
     * Root view of the dialog: it holds the inflated content as its CONTENT state and a loading
     * layout as its LOADING state.
     */
    private val stateLayout = StateLayout(activity).apply { setGoneIfHide(false) }
    private lateinit var closeBtn: View
    private lateinit var rechargeTab: MultiTabView
    private lateinit var phoneTv: TextView
    private lateinit var vipTagIv: ImageView

    /**
     * These views are looked up without a non-null assertion, so every use below goes through safe
     * calls and is skipped when the view is not found.
     */
    private var unlimitedPlayCardIv: ImageView? = null
    private var playCardIv: ImageView? = null

    var payRechargeHeader: PayRechargeHeader? = null
    private var freeTimeTv: TextView? = null

    private var miniFlagVipLayout: LinearLayout? = null
    private var miniFlagNonVipLayout: LinearLayout? = null
    private var miniVipTimeTv: TextView? = null
    private var miniNonVipTimeTv: TextView? = null
    private var miniFlagVipExpire: TextView? = null

    /**
     * Read by refreshContent, which builds nothing until both this and userInfo are non-null.
     */
    var rechargeList: List<RechargeInfo>? = null
    private var userInfo: UserInfoResponse? = null

    // When set, the dismiss callback is not invoked on dismiss
    var callbackHandled: Boolean = false

    @JvmField var confirmed = false
    @JvmField var confirmCallback: ActionCallback? = null

    /**
     * The content view, layout params, background color and window mode are all assigned before
     * super.onCreate is called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The required views use !!, so each inflated layout must contain them or onCreate throws.
        val content = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutInflater.inflate(PayR.layout.pay_recharge_dialog_port, stateLayout, false)
        } else {
            layoutInflater.inflate(PayR.layout.pay_recharge_dialog, stateLayout, false)
        }.apply {
            closeBtn = findViewById(PayR.id.close_btn)!!
            rechargeTab = findViewById(PayR.id.recharge_tab)!!
            phoneTv = findViewById(PayR.id.phone_tv)!!
            vipTagIv = findViewById(PayR.id.vip_tag_iv)!!
            freeTimeTv = findViewById(PayR.id.free_time_tv)
            payRechargeHeader = findViewById(PayR.id.pay_recharge_header)
            miniFlagVipLayout = findViewById(PayR.id.mini_flag_vip_layout)
            miniFlagNonVipLayout = findViewById(PayR.id.mini_flag_non_vip_layout)
            miniVipTimeTv = findViewById(PayR.id.mini_vip_time_tv)
            miniNonVipTimeTv = findViewById(PayR.id.mini_non_vip_time_tv)
            miniFlagVipExpire = findViewById(PayR.id.mini_flag_vip_expire)

            unlimitedPlayCardIv = findViewById(PayR.id.unlimited_play_card_iv)
            playCardIv = findViewById(PayR.id.play_card_iv)
        }

        // LOADING is shown first and CONTENT only at the end of refreshContent.
        stateLayout.apply {
            addView(content)
            setStateView(StateLayout.State.CONTENT, content)
            setStateLayout(StateLayout.State.LOADING, PayR.layout.common_dialog_loading_layout)
        }
        this.contentView = stateLayout

        // Portrait: full width, anchored to the bottom. Landscape: sized to content and centered.
        this.contentLayoutParams = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
        this.backgroundColor = getColor(PayR.color.enhance_global_transparent)
        setWindowMode(BaseDialog.WindowMode.FULL_SCREEN)
        super.onCreate(savedInstanceState)

        // Copies the host activity's window flags onto the dialog window so both windows carry the
        // same flags.
        window?.let { win ->
            win.addFlags(activity.window.attributes.flags)
        }

        // Tapping outside does not dismiss; the close button calls dismiss(), which ends in
        // onDismiss below.
        setCanceledOnTouchOutside(false)

        closeBtn.setClickListener {
            dismiss()
        }

        // The tab header gets no ripple, a 28dp height and 14dp side margins; the changed params
        // are reassigned so they take effect.
        rechargeTab.tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        rechargeTab.apply {
            tabHeader.setTabRippleColor(null)
            (tabHeader.layoutParams as MarginLayoutParams).apply {
                height = 28.dp()
                this.leftMargin = 14.dp()
                this.rightMargin = 14.dp()
            }.let {
                tabHeader.layoutParams = it
            }

            setOnTabChangeListener(this@RechargeDialog)
        }
        stateLayout.showState(StateLayout.State.LOADING, getString(PayR.string.common_loading_text))
        // recharge_type is always "m_pay"; "from" is added only when non-empty. The two failure
        // callbacks share one class and are told apart by their first argument: 0 here, 1 for the
        // user info request.
        val req = ApiRequest(ApiPaths.buildUrl("/api/v2/recharges")).apply {
            params["recharge_type"] = "m_pay"
            if (!from.isNullOrEmpty()) {
                params["from"] = from
            }
            successListener = RechargeResponseListener(this@RechargeDialog)
            failListener = RechargeHttpCallback(0, this@RechargeDialog)
        }
        SimpleHttp.request(req)
        // Runs alongside the recharge request; either may complete first.
        ServiceLocator.get(AccountContract::class.java).fetchUserInfo(
            AccountObserver(this),
            RechargeHttpCallback(1, this)
        )
    }

    // Shows the account and VIP tag, then builds the content once the recharge list is there too
    fun updateUserInfo(account: UserInfoResponse) {
        // The VIP tag is shown when the account is either a mini VIP or a VIP, and hidden only
        // when it is neither.
        userInfo = account
        phoneTv.text = account.account
        if (!account.isMiniVip && !account.isVip) {
            vipTagIv.gone()
        } else {
            vipTagIv.visible()
            vipTagIv.setImageResource(PayR.drawable.common_icon_vip_vip_tag)
        }
        refreshContent()
    }

    /**
     * Needs both rechargeList and userInfo; whichever arrives second produces the content. Each
     * call that gets past the two checks adds tabs to rechargeTab.
     */
    fun refreshContent() {
        val list = rechargeList ?: return
        val account = userInfo ?: return
        // Mixed mode puts the whole list in one view under an untitled tab whose header is
        // INVISIBLE. The description follows the selected item: microGoodsType 0 gets the duration
        // text, any other value the VIP text.
        if (isMixedTab) {
            val view = PayRechargeView(context).apply {
                setPayClickListener { chargeInfo ->
                    showPayConfirm(chargeInfo)
                }
                setOnItemSelectListener { info ->
                    if (info.microGoodsType == 0) {
                        setDurationVipDesc(this, account, info.microGoodsType)
                    } else {
                        setUnlimitedVipDesc(this, account, info.microGoodsType)
                    }
                }
                setDataList(list)
            }
            rechargeTab.addTab("", view)
            rechargeTab.tabHeader.visibility = View.INVISIBLE
        } else {
            // Items are split by microGoodsType 0 and 1; items of any other type appear in neither
            // tab.
            val timeCard = list.filter { info -> info.microGoodsType == 0 }
            val monthCard = list.filter { info -> info.microGoodsType == 1 }
            // The tab header is shown only when both groups are non-empty, the platform is not 1,
            // 2 or 3, and the screen is not portrait. With only time cards, announceTab is false,
            // the header is INVISIBLE and phoneTv's bottom margin becomes 0.
            val announceTab = !timeCard.isNullOrEmpty() && !monthCard.isNullOrEmpty()
                    && !PlatformUtil.isPlatform(1, 2, 3)
            val useSingleTabLogic =
                !announceTab || context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

            val cardTypeName = MibeTix.instance.getFeeTimeName()
            // Each index is taken as tabCount - 1 right after adding, so with no time cards the
            // VIP tab gets index 0 and vipTimeTabIndex stays -1.
            createRechargeView(timeCard)?.let {
                setDurationVipDesc(it, account, 0)
                rechargeTab.addTab(cardTypeName, it)
                vipTimeTabIndex = rechargeTab.tabCount - 1
            }
            createRechargeView(monthCard)?.let {
                setUnlimitedVipDesc(it, account, 1)
                rechargeTab.addTab(MibeTix.instance.getVipTimeName(), it)
                vipMemberTabIndex = rechargeTab.tabCount - 1
            }

            // 重置TabLayout内边距
            val tabPadding = 10.dp()
            // Treats the header's first child as the container of tab views and gives each 10dp
            // horizontal padding; if that child is not a ViewGroup the step is skipped.
            val linearLayout = rechargeTab.tabHeader.getChildAt(0) as? ViewGroup
            linearLayout?.let {
                for (i in 0 until linearLayout.childCount) {
                    linearLayout.getChildAt(i)?.setPadding(tabPadding, 0, tabPadding, 0)
                }
            }

            val needHideTabHeader = useSingleTabLogic
            rechargeTab.tabHeader.visibility = if (needHideTabHeader) View.INVISIBLE else View.VISIBLE
            phoneTv.updateLayoutParams<MarginLayoutParams> {
                bottomMargin = if (needHideTabHeader) 0.dp() else 14.dp()
            }

            // With only one tab, getTabAt(1) returns null and no tab is selected here.
            rechargeTab.tabLayout.getTabAt(if ((selectedTab ?: 0) > 0) 1 else 0)?.select()
        }

        miniVipTimeTv?.text = MibeTix.instance.getVipTimeName()
        miniNonVipTimeTv?.text = MibeTix.instance.getVipTimeName()
        // Label, a space, then free_time_left formatted with the shared time format array.
        freeTimeTv?.text = "${MibeTix.instance.getFreeTimeName()} ${ReleaseUtil.timeFormatter.formatTime(account.free_time_left, ToolsR.array.time_count_format_array)}"

        //云游戏会员
        miniFlagVipLayout?.setVisible(account.isVip)

        // The non-VIP layout appears only when subscriptions are enabled in config and the user is
        // not a VIP.
        if (MiniV1Config.INSTANCE.isVipSubscriptionEnabled) {
            miniFlagNonVipLayout?.setVisible(!account.isVip)
        } else {
            miniFlagNonVipLayout?.gone()
        }
        miniFlagVipExpire?.text = account.getMenuVipInfoMobile()

        // 畅玩卡
        val showCardIcon = getTipTitle(1).isNotBlank() && getTipContent(1).isNotBlank()
        unlimitedPlayCardIv?.setVisible(showCardIcon)
        playCardIv?.setVisible(showCardIcon)
        // Picks the lowest visible view of the header stack, checked top-down, falling back to
        // phoneTv, and hands it to a listener registered for the header's global layout passes.
        val viewAboveCard: View? = when {
            miniFlagVipLayout?.isVisible == true -> miniFlagVipLayout
            miniFlagNonVipLayout?.isVisible == true -> miniFlagNonVipLayout
            vipTagIv.isVisible -> vipTagIv
            else -> phoneTv
        }
        if (viewAboveCard != null) {
            payRechargeHeader?.viewTreeObserver
                ?.addOnGlobalLayoutListener(RechargeLayoutListener(viewAboveCard, this))
        }
        unlimitedPlayCardIv?.setMargins(dpToPx(30), 0, 0, 0)
        unlimitedPlayCardIv?.setClickListener {
            showHelpDialog(1)
        }
        playCardIv?.setMargins(dpToPx(30), 0, 0, 0)
        playCardIv?.setClickListener {
            showHelpDialog(1)
        }
        stateLayout.showState(StateLayout.State.CONTENT, null)
    }

    // 云游戏时长描述
    private fun setDurationVipDesc(view: PayRechargeView, account: UserInfoResponse, microGoodsType: Int) {
        val isMiniVip = account.isMiniVip
        // Only the formatted m_pay_time is bold: the span starts after the label and space and
        // ends at the current end of the text.
        val desc = SpannableStringBuilder().append(MibeTix.instance.getFeeTimeName()).append(" ")
        StyleSpan(Typeface.BOLD).also { boldSpan ->
            val start = desc.length
            val durationFormat = ReleaseUtil.timeFormatter.formatTime(account.m_pay_time, ToolsR.array.time_count_format_array)
            desc.append(durationFormat)
            desc.setSpan(boldSpan, start, desc.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // Tapping the description opens help for the given type: 0 from the time tab, or the
        // selected item's type in mixed mode.
        view.setDescription(desc) {
            showHelpDialog(microGoodsType)
        }
    }

    // 云游戏会员描述
    private fun setUnlimitedVipDesc(view: PayRechargeView, account: UserInfoResponse, microGoodsType: Int) {
        val vip = account.isVip
        val desc = SpannableStringBuilder().append(MibeTix.instance.getVipTimeName()).append(" ")
        StyleSpan(Typeface.BOLD).also { boldSpan ->
            val start = desc.length

            // VIPs see mobileVipEndTime multiplied by 1000 before formatting (a value of 60 is
            // passed as 60000); others see a fixed tips string.
            if (vip) {
                desc.append(formatDate(account.mobileVipEndTime * 1000, getString(PayR.string.pay_unlimited_play_vip_format)))
            } else {
                desc.append(getString(PayR.string.pay_unlimited_play_vip_tips))
            }
            desc.setSpan(boldSpan, start, desc.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        view.setDescription(desc) {
            showHelpDialog(microGoodsType)
        }
    }

    // 帮助弹窗
    private fun showHelpDialog(tipType: Int) {
        val tipTitle = getTipTitle(tipType)
        val tipContent = getTipContent(tipType)
        // Newlines become <br/> because HTML parsing would otherwise drop them as whitespace.
        val content = Html.fromHtml(tipContent.replace("\n", "<br/>", false))
        // Nothing opens when title or content is blank, or when the host is not an
        // AppCompatActivity.
        if (tipTitle.isBlank() || tipContent.isBlank()) {
            return
        }
        val activity = activity as? AppCompatActivity ?: return
        // Any fragment already tagged "MPayDialogFragment" is removed in the same transaction that
        // adds the new one, and the transaction goes on the back stack.
        val transaction = activity.supportFragmentManager?.beginTransaction()
        activity.supportFragmentManager?.findFragmentByTag("MPayDialogFragment")?.let {
            transaction?.remove(it)
        }
        transaction?.addToBackStack(null)
        transaction?.let {
            PayTipDialogFragment().apply {
                args = PayTipDialogFragment.Args(
                    PayR.layout.pay_iknow_dialog,
                    tipTitle,
                    content
                )
                isCancelable = true
            }.showFragment(it, "MPayDialogFragment")
        }
    }

    /**
     * -1 means the tab was not created; both stay -1 in mixed mode.
     */
    private var vipTimeTabIndex = -1
    private var vipMemberTabIndex = -1

    /**
     * Reports an event only when the index matches a recorded tab index; other tabs report
     * nothing.
     */
    override fun onTabSelected(index: Int, fromTabTitleClick: Boolean) {
        when (index) {
            vipTimeTabIndex -> {
                (AppContextHolder.reporter() as ReporterImpl).report("mini_vip_time", null)
            }
            vipMemberTabIndex -> {
                (AppContextHolder.reporter() as ReporterImpl).report("mini_vip_member", null)
            }
            else -> {}
        }
    }

    override fun onTabUnselected(index: Int) {}

    override fun onTabReselected(index: Int) {}

    /**
     * dismissCallback runs at most once: it is cleared after the call, and skipped entirely when
     * callbackHandled is true.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)

        if (!callbackHandled) {
            dismissCallback?.call()
            dismissCallback = null
        }
    }

    /**
     * Returns null for an empty group so the caller adds no tab for it.
     */
    private fun createRechargeView(
        rechargeList: List<RechargeInfo>
    ): PayRechargeView? {
        if (rechargeList.isNullOrEmpty()) return null

        return PayRechargeView(context).apply {
            setPayClickListener { chargeInfo ->
                showPayConfirm(chargeInfo)
            }
            setDataList(rechargeList)
        }
    }

    /**
     * Read from config on first access only; mixed mode is on only when the config sets
     * "classified" to false, since a missing value defaults to true.
     */
    private val isMixedTab: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        !MibeTix.instance.getBoolean(
            "mini",
            "classified",
            true
        )
    }

    /**
     * Both callbacks share one class and are told apart by their first argument, 0 or 1.
     */
    private fun showPayConfirm(chargeInfo: RechargeInfo) {
        PayConfirmDialog(
            activity,
            chargeInfo,
            from,
            RechargeDismissCallback(0, this),
            RechargeDismissCallback(1, this)
        ).show()
    }

    /**
     * Type 0 reads the remaining-time help text, type 1 the play-card text; any other type, or a
     * missing config value, gives "".
     */
    private fun getTipContent(tipType: Int): String {
        val configKey = when (tipType) {
            0 -> "help_pay_time_content" // 剩余时长
            1 -> "help_subscribe_time_subscribe" // 畅玩卡
            else -> return ""
        }
        return MibeTix.instance.getValueOrDefault(
            "mini",
            configKey,
            ""
        )
    }

    /**
     * Same key scheme as getTipContent; an empty title alone is enough to stop showHelpDialog and
     * hide the card icons.
     */
    private fun getTipTitle(tipType: Int): String {
        val configKey = when (tipType) {
            0 -> "help_pay_time_title"
            1 -> "help_subscribe_time_title"
            else -> return ""
        }
        return MibeTix.instance.getValueOrDefault(
            "mini",
            configKey,
            ""
        )
    }
}
