/*
 * Builds the mini launcher's account panel. It inflates a layout, binds its children into a
 * MiniViews holder, and wires click handlers for starting the game, recharge, logout, login,
 * upgrade checks, announcements and multi-boxing. While attached to a window it listens to account
 * callbacks, the game launcher, an event bus and its own layout changes. The login callback sets
 * pending first-login and daily-login flags, then fetchUserInfo issues requests whose results flow
 * into updateUserInfo, updateMicro and refreshDisclaimer. updateUserInfo decides the login, action
 * and user panel visibility from the current UserInfoResponse and the gameLaunching flag, and from
 * there it triggers config sync, login toasts, announcements and the multi-box entry.
 */
package com.netease.android.cloudgame.mini

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import com.netease.android.cloud.push.data.ResponseTopToast
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.config.MiniV1SyncHandler
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher
import com.netease.android.cloudgame.gaming.view.dialog.AnnouncementDialog
import com.netease.android.cloudgame.mini.view.dialog.MiniMultiBoxInfoDialog
import com.netease.android.cloudgame.network.ContentLengthCache
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GiftPackInfo
import com.netease.android.cloudgame.plugin.export.data.GiftPackListInfo
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.plugin.gift.dialog.GameGiftAcquireSuccessDialog
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.MiniUtils
import com.netease.android.cloudgame.utils.activity
import com.netease.android.cloudgame.utils.extendClickArea
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.gone
import com.netease.android.cloudgame.utils.hostActivity
import com.netease.android.cloudgame.utils.nonBlankOr
import com.netease.android.cloudgame.utils.onClick
import com.netease.android.cloudgame.utils.resString
import com.netease.android.cloudgame.utils.showInManager
import com.netease.android.cloudgame.utils.showInTransaction
import com.netease.android.cloudgame.utils.toIntSafely
import com.netease.android.cloudgame.utils.visible
import com.netease.android.cloudgame.utils.visibleIf
import app.event.EventBusHolder
import app.event.Subscribe
import app.mibetix.MiniV1Config.INSTANCE as MiniV1Config
import app.mibetix.QueryFailListener
import app.mibetix.StringHttpRequest
import app.mibetix.UserCenterViewStore
import app.task.TaskExecutor
import gaming.model.MultiBoxStore
import app.network.ApiPaths
import core.kit.shared.app.image.ImageLoaderHolder
import app.log.Logger
import app.context.AppContextHolder
import app.plugin.ServiceLocator
import app.core.common.AccountPrefUtil
import ui.contract.AccountContract
import ui.contract.ConnectionListener
import ui.contract.DialogContract
import ui.contract.GiftPackContract
import ui.contract.MiniGameContract
import ui.contract.PaymentContract
import ui.contract.PlatformContract
import core.kit.shared.app.service.mini.data.DisclaimerInfo
import core.kit.shared.app.service.mini.data.MicroInfo
import ui.popup.config.IntBoolPair
import ui.popup.config.IntStringPair
import ui.popup.config.PopupStubThree
import ui.popup.config.PopupStubTwo
import core.kit.shared.app.service.mini.event.TopToastEvent
import core.kit.shared.app.ui.MiniSupport
import core.kit.shared.app.ui.ScreenUtils
import app.ui.dialog.CommonDialog2
import core.kit.shared.app.util.ReleaseUtil
import core.kit.shared.app.util.SimpleCallback
import app.mini.game.core.common.DialogAction
import core.kit.shared.app.widget.AccountInfoObserver
import core.kit.shared.app.widget.AnnouncementDismissCallback
import app.mini.ui.AnnouncementErrorLogger
import app.mini.ui.StringHttpRequest as AnnouncementRequest
import core.kit.shared.app.widget.AppointmentNegative
import core.kit.shared.app.widget.AppointmentPositive
import app.mini.ui.EmptyHolder
import app.mini.ui.GiftClickListener
import core.kit.shared.app.widget.HelpIconCallback
import core.kit.shared.app.widget.LogoutListener
import core.kit.shared.app.widget.MPayDialogFragment
import app.mini.ui.UnreadGiftClickListener
import app.mini.ui.UpgradeCallbackAdapter
import app.mini.ui.UpgradeDialogManager
import core.kit.shared.app.widget.binding.MiniViews
import gaming.util.GamingUtil
import java.net.URLEncoder
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * 用户信息布局
 */
class UserInfoView(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0), ConnectionListener, GameLauncher.LauncherStatusListener,
    View.OnLayoutChangeListener {
    /**
     * Holder for every required child view, built once in init; all other methods reach widgets
     * only through it.
     */
    internal val views: MiniViews
    /**
     * Set to true by showAnnouncementDialog just before the dialog is shown, and never reset
     * within this class.
     */
    internal var announcementDialogShown = false
    /**
     * Resolved by name at runtime. getIdentifier returns 0 when no drawable with that name exists,
     * which is why usePadBg also checks for a value above 0.
     */
    private val padBgResId = CGApp.resources().getIdentifier("mini_pad_bg", "drawable", context.packageName)
    /**
     * Chooses the placeholder drawable when the server background image is loaded in
     * fetchUserInfo.
     */
    private val usePadBg = DevicesUtils.isPad() && padBgResId > 0
    /**
     * Becomes true on the first enabled lite-video event and false on a disabled one. After the
     * user closes the layout, later progress events do not reopen it until a disabled event resets
     * this flag.
     */
    private var liteVideoShowing = false

    /**
     * Set in onError when the stored first-login flag for the user was still true. showLoginToast
     * consumes it, either by showing the new-user toast or by dropping it.
     */
    private var firstLoginPending = false
    /**
     * Set in onError when the stored last-login date differs from today. Cleared by showLoginToast
     * once the disclaimer response has been handled.
     */
    private var dailyLoginPending = false
    /**
     * Allows one announcement request per login. updateUserInfo sets it, and onConnected resets
     * it.
     */
    private var announcementRequested = false
    /**
     * Created lazily by getAutoRecoverTask and kept so onStatusChanged can remove a pending post
     * before it schedules a new one.
     */
    private var autoRecoverTask: Runnable? = null
    /**
     * True from a start-game click until the auto-recover task runs. While it is true,
     * updateUserInfo hides the login, action and user info layouts whatever the account state.
     */
    private var gameLaunching = false
    /**
     * Last response passed to updateUserInfo, or null when logged out. It is replayed by the start
     * click and the auto-recover task, and read by updateMicro.
     */
    internal var userInfo: UserInfoResponse? = null
    /**
     * Lets only the first updateUserInfo call send the v1 micro_configs sync. That call shows the
     * login toast from the sync callback; later calls show it directly.
     */
    private var configFetched = false
    /**
     * Limits the appointment dialog to one showing per view instance.
     */
    private var appointmentPopupShown = false
    /**
     * Kept so the appointment-webview-destroyed event can dismiss the dialog.
     */
    private var appointmentDialog: CommonDialog2? = null
    /**
     * Starts as UNDEFINED, so the first layout pass always counts as a change and applies
     * updateOrientation.
     */
    private var orientation = Configuration.ORIENTATION_UNDEFINED


    /**
     * Shared by the upgrade button, the login callback and the upgrade event. Its activity and
     * dialog are cleared on detach.
     */
    private val upgradeChecker = UpgradeDialogManager()

    /**
     * Reloaded per user in onError from the stored first-login flag.
     */
    private var firstLogin = true
    private var lastLoginDate: String? = ""
    private var launchEnabled = true

    init {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.mini_user_info, this)
        // Each requireChild throws at construction if the inflated layout lacks that id. The
        // argument order must match the MiniViews constructor parameters.
        views = MiniViews(
            root,
            root.requireChild(R.id.bottom_disclaimer_text),
            root.requireChild(R.id.mini_account),
            root.requireChild(R.id.mini_anno),
            root.requireChild(R.id.mini_anno_red),
            root.requireChild(R.id.mini_bg),
            root.requireChild(R.id.mini_check_upgrade),
            root.requireChild(R.id.mini_flag_non_vip_layout),
            root.requireChild(R.id.mini_flag_non_vip_tv),
            root.requireChild(R.id.mini_flag_vip_expire),
            root.requireChild(R.id.mini_flag_vip_layout),
            root.requireChild(R.id.mini_flag_vip_tv),
            root.requireChild(R.id.mini_free_time),
            root.requireChild(R.id.mini_free_time_help),
            root.requireChild(R.id.mini_free_time_layout),
            root.requireChild(R.id.mini_free_time_text),
            root.requireChild(R.id.mini_get_play_time),
            root.requireChild(R.id.mini_go_login),
            root.requireChild(R.id.mini_go_login_text),
            root.requireChild(R.id.mini_icon_vip),
            root.requireChild(R.id.mini_lite_video_close),
            root.requireChild(R.id.mini_lite_video_layout),
            root.requireChild(R.id.mini_lite_video_text),
            root.requireChild(R.id.mini_logout),
            root.requireChild(R.id.mini_multi_boxing),
            root.requireChild(R.id.mini_multi_boxing_center_line),
            root.requireChild(R.id.mini_no_pay_free_time),
            root.requireChild(R.id.mini_no_pay_free_time_help),
            root.requireChild(R.id.mini_no_pay_free_time_layout),
            root.requireChild(R.id.mini_no_pay_free_time_text),
            root.requireChild(R.id.mini_start_game),
            root.requireChild(R.id.mini_user_action_layout),
            root.requireChild(R.id.mini_user_info_account_layout),
            root.requireChild(R.id.mini_user_info_layout),
            root.requireChild(R.id.mini_user_info_multi_boxing_guide_layout),
            root.requireChild(R.id.mini_userinfo),
            root.requireChild(R.id.mini_version),
            root.requireChild(R.id.mini_vip_help),
            root.requireChild(R.id.mini_vip_layout),
            root.requireChild(R.id.mini_vip_time),
            root.requireChild(R.id.mini_vip_title),
            root.requireChild(R.id.top_disclaimer_text)
        )
        // gameLaunching is set before updateUserInfo so the panels are hidden immediately. The
        // launcher status listener restores them later through the auto-recover task.
        views.miniStartGame.onClick {
            gameLaunching = true
            updateUserInfo(userInfo)
            openGameDetail()
        }
        // Recharge and logout handling live in listener objects that receive this view.
        views.miniGetPlayTime.onClick(View.OnClickListener(RechargeClickListener(this)))
        views.miniLogout.onClick(View.OnClickListener(LogoutClickListener(this)))
        views.miniGoLogin.onClick {
            // The context is cast to Activity, so this view must be hosted directly by an Activity
            // or the click throws ClassCastException.
            ServiceLocator.get(PaymentContract::class.java).showShare(context as Activity, "qrsj_mini_cn_1", "pc")
        }
        // Shows the app's version name from the app config.
        views.miniVersion.text = CGApp.appConfig().versionName

        // Manual upgrade check, passing true where the automatic checks pass false. Declining the
        // upgrade hides this button.
        views.miniCheckUpgrade.onClick {
            upgradeChecker.checkUpgrade(hostActivity(), true, UpgradeCallbackAdapter(object : UpgradeDialogManager.UpgradeActionListener {
                override fun onConfirm() {}
                override fun onDecline() { views.miniCheckUpgrade.visibility = GONE }
            }))
        }

        // Opens the announcement list with autoPopup false, as opposed to any automatic showing.
        views.miniAnno.onClick {
            showAnnouncementDialog(this, false)
        }
        // The same close handler is installed again by each lite-video progress event.
        views.miniLiteVideoClose.onClick {
            views.miniLiteVideoLayout.visibility = GONE
        }
        views.miniUserinfo.onClick {
        }
        views.miniFlagVipLayout.onClick {
        }
        views.miniFlagNonVipLayout.onClick {
        }

        // The start button begins disabled.
        views.miniStartGame.isEnabled = false

        // The guide layout and the multi-boxing button each get a listener object bound to this
        // view.
        views.miniUserInfoMultiBoxingGuideLayout.onClick(View.OnClickListener(MultiBoxGuideClickListener(this, context)))


        views.miniMultiBoxing.onClick(View.OnClickListener(MultiBoxInfoClickListener(this)))
    }

    /**
     * findViewById returns null for a missing id. The exception names the resource, so a layout
     * mismatch points straight to the missing view.
     */
    private fun <T : View> View.requireChild(id: Int): T {
        return findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + this.resources.getResourceName(id))
    }

    /**
     * Resets the announcement guard, so the next login requests announcements again. It then shows
     * the logged-out panel, hides the upgrade button and posts two TopToastEvents with empty text
     * and isToastInApp false: one with Int.MAX_VALUE duration, one with the default duration.
     */
    override fun onConnected() {
        announcementRequested = false
        Logger.i(TAG, "accountLogout")

        updateUserInfo(null)
        views.miniCheckUpgrade.gone()
        EventBusHolder.EVENT_BUS.post(
            TopToastEvent(
                "", Int.MAX_VALUE, isToastInApp = false
            )
        )
        EventBusHolder.EVENT_BUS.post(
            TopToastEvent(
                "", isToastInApp = false
            )
        )
    }

    /**
     * Runs with a user id and performs the per-user login bookkeeping. Every preference key gets
     * the user id appended, so each account keeps its own first-login and last-date values.
     */
    override fun onError(userId: String) {
        Logger.info(TAG, "accountLogin", userId)
        // Defaults to true when nothing is stored, so an account never seen on this device counts
        // as a first login.
        firstLogin = UserCenterViewStore.getBoolean("SP_MINI_FIRST_LOGIN$userId", true)
        lastLoginDate = UserCenterViewStore.getString("SP_MINI_LAST_LOGIN_DATE$userId", "")

        // The stored flag is cleared at once, so only this call sees the first-login state;
        // firstLoginPending carries it on to showLoginToast.
        if (firstLogin) {
            // 第一次登陆，标记已经登陆了
            UserCenterViewStore.putBoolean("SP_MINI_FIRST_LOGIN$userId", false)
            firstLoginPending = true
            firstLogin = false
        }

        // Automatic upgrade check on login. Declining hides the manual upgrade button, just as in
        // init.
        upgradeChecker.checkUpgrade(hostActivity(), false, UpgradeCallbackAdapter(object : UpgradeDialogManager.UpgradeActionListener {
            override fun onConfirm() {}
            override fun onDecline() { views.miniCheckUpgrade.visibility = GONE }
        }))

        // Compares strings made by the same ReleaseUtil.dateFormat. A stored value equal to
        // today's string does nothing. Any other value, including the empty default, stores today
        // and sets dailyLoginPending, so each user can see the daily toast at most once per
        // formatted day.
        val currDate = ReleaseUtil.dateFormat.format(Date(System.currentTimeMillis()))
        if (lastLoginDate == currDate) {
            Logger.i(TAG, "have login today, today's date: $currDate")
        } else {
            Logger.i(
                TAG, "haven't login today, today's date: $currDate, lastLoginDate: $lastLoginDate"
            )
            UserCenterViewStore.putString("SP_MINI_LAST_LOGIN_DATE$userId", currDate)
            dailyLoginPending = true
        }
        // User info is fetched first, then both gift lookups start. All of these are asynchronous.
        fetchUserInfo()
        getUnReadOrAutoAcquireGiftInfo()
    }

    override fun onStatusChanged(
        stat: GameLauncher.LauncherStatus, percent: Int, detail: GameLauncher.LauncherDetail?
    ) {
        // These four statuses count as still starting and leave the panels hidden.
        val inStartingProgress = stat == GameLauncher.LauncherStatus.PENDING ||
            stat == GameLauncher.LauncherStatus.BANDWIDTH_DETECTING ||
            stat == GameLauncher.LauncherStatus.LATENCY_DETECTING ||
            stat == GameLauncher.LauncherStatus.PENDING_TICKET
        // Any other status during a launch schedules the recover task 16 ms later. Removing the
        // earlier post first keeps at most one pending. Example: PENDING leads to no action; a
        // later status outside the set clears gameLaunching after 16 ms and replays
        // updateUserInfo(userInfo).
        if (gameLaunching && !inStartingProgress) {
            autoRecoverTask?.let { CGApp.mainHandler().removeCallbacks(it) }
            CGApp.mainHandler().postDelayed(getAutoRecoverTask(), 16L)
        }
    }

    /**
     * The logged-in branch fetches user info, the v2 micro config, the time config and
     * device-keyed settings. The requests after that branch run in both states: v1 config sync,
     * setting groups and the v1 disclaimer/background config.
     */
    fun fetchUserInfo() {
        Logger.debug(TAG, "fetch")
        if (AccountPrefUtil.getInstance().isLoggedIn()) {
            ServiceLocator.get(AccountContract::class.java).fetchUserInfo(
                SimpleHttp.SuccessListener<UserInfoResponse> { b ->
                    updateUserInfo(b)
                }, SimpleHttp.FailListener { _, _ ->
                    updateUserInfo()
                    // The failure path first calls updateUserInfo with its null default, which
                    // shows the logged-out panel. It then offers a retry dialog whose button
                    // reruns this whole method, config requests included. The dialog only appears
                    // when the context is an AppCompatActivity and a transaction can be begun.
                    val message = resString(R.string.mini_network_error)
                    val retry = resString(R.string.mini_click_to_retry)
                    val retryListener = View.OnClickListener { fetchUserInfo() }
                    (context as? AppCompatActivity)?.let { activity ->
                        MPayDialogFragment.beginTransaction(activity)?.let { transaction ->
                            MPayDialogFragment.newInstance(
                                MPayDialogFragment.DialogParams(
                                    R.layout.mini_error_dialog, message, positiveText = retry
                                ), retryListener
                            ).showInTransaction(transaction, "MPayDialogFragment")
                        }
                    }
                })

            // The %s placeholders are filled with the game id and app channel in that order. The
            // MicroInfo result goes to updateMicro, and failure is ignored.
            SimpleHttp.instance.get(ApiPaths.build("/api/v2/micro_configs?game_id=%s&app_channel=%s",
                ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
                , ServiceLocator.get(PlatformContract::class.java)
                    .getConfigValue(ConfigKey.APP_CHANNEL)), MicroInfo::class.java, SimpleHttp.SuccessListener<MicroInfo> { c ->
                    updateMicro(c)
                }, SimpleHttp.FailListener { _, _ -> }
            )
            //获取时长显示开关
            MibeTix.fetchConfigs("mini", Runnable {
                // Runs after the mini configs arrive, so the get-play-time button follows the
                // server switch rather than its layout default.
                views.miniGetPlayTime.visibility = if (MibeTix.isSupportTimeEnabled()) VISIBLE else GONE
                // Requests the content length of the configured download link; the completion
                // lambda ignores the result.
                if (MibeTix.getAttractFlowADownloadLink().isNotEmpty()) {
                    val url = MibeTix.getAttractFlowADownloadLink()
                    ContentLengthCache.fetchContentLength(url) {}
                }
            })
            // 自定义配置
            CustomizeSettings.syncSettings(
                "apk_decoder_model_override",
                Build.MODEL
            )
            // Settings are keyed by device model and by CPU. The camera-size call passes an extra
            // true argument.
            CustomizeSettings.syncSettings(
                "apk_decoder_cpu_override",
                DevicesUtils.getCpu(CGApp.getApplicationContext())
            )
            CustomizeSettings.syncSettings(
                "apk_camera_size_model",
                Build.MODEL,
                true
            )
        } else {
            // Logged out: only the logged-out panel is shown. The requests below still run.
            updateUserInfo(null)
        }


        val configCallback = Runnable { }
        // Same endpoint as the v1 query below, but built from a params map. Its response is
        // handled by MiniV1SyncHandler under the "mini" group, and the failure listener is given
        // the same callback.
        val microConfigReq = StringHttpRequest(ApiPaths.build("/api/v1/micro_configs"))
        microConfigReq.params["game_id"] =
            ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
        microConfigReq.params["app_channel"] =
            ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.APP_CHANNEL)
        microConfigReq.params["app_key"] = MiniUtils.getGameApkMd5()
        microConfigReq.responseHandler = MiniV1SyncHandler("mini", configCallback)
        microConfigReq.failListener = QueryFailListener(configCallback)
        SimpleHttp.groupRequest.execute(microConfigReq)

        // Five setting groups are synced on every call, whatever the login state, each with the
        // same 5000 argument.
        CustomizeSettings.syncGroup("customize_non_op_time", null, 5000)
        CustomizeSettings.syncGroup("customize_non_op_notice_time", null, 5000)
        CustomizeSettings.syncGroup("toast_msg", null, 5000)
        CustomizeSettings.syncGroup("va_v2_patch", null, 5000)
        CustomizeSettings.syncGroup("gaming_rtc_android", null, 5000)
        // Fetches the v1 config as DisclaimerInfo to drive the background, payment reset, the
        // login prompt and both disclaimers.
        SimpleHttp.instance.get(ApiPaths.build(
            "/api/v1/micro_configs?game_id=%s&app_channel=%s&app_key=%s", ServiceLocator.get(PlatformContract::class.java)
                .getConfigValue(ConfigKey.GAME_ID), ServiceLocator.get(PlatformContract::class.java)
                .getConfigValue(ConfigKey.APP_CHANNEL),
            MiniUtils.getGameApkMd5()), DisclaimerInfo::class.java, SimpleHttp.SuccessListener<DisclaimerInfo> { d ->
                if (if (DevicesUtils.isPad()) d.hasPadBg() else d.hasPhoneBg()) {
                    // The !! relies on the matching hasPadBg or hasPhoneBg check meaning that
                    // field is non-null.
                    val cover = if (DevicesUtils.isPad()) d.padBg!! else d.phoneBg!!
                    views.miniBg.let {
                        ImageLoaderHolder.loader.load(
                            it.context,
                            it,
                            cover,
                            if (usePadBg) padBgResId else R.drawable.mini_bg
                        )
                    }
                }
                // A server-requested reset always resets the payment state, and also closes it
                // only when a user is logged in.
                if (d.resetState) {
                    ServiceLocator.get(PaymentContract::class.java).resetState()
                    if (AccountPrefUtil.getInstance().isLoggedIn()) {
                        ServiceLocator.get(PaymentContract::class.java).close()
                    }
                }
                // Logged-out users get the login/share page again after every successful config
                // response.
                if (!AccountPrefUtil.getInstance().isLoggedIn()) {
                    hostActivity()?.let {
                        ServiceLocator.get(PaymentContract::class.java).showShare(
                            it, "qrsj_mini_cn_1", "pc"
                        )
                    }
                }
                refreshDisclaimer(d)
            },
            SimpleHttp.FailListener { _, _ -> }
        )
    }

    /**
     * Handles only toasts with text, a positive duration and the in-app flag. Three
     * business/exhausted type pairs are dropped while their guided-pay switch is on: (4,1) free,
     * (4,3) VIP time, (3,2) member. Example: type 4 with exhausted 1 is dropped when the free
     * switch is on and reposted when it is off.
     */
    @Subscribe("logic top toast in game")
    fun on(toast: ResponseTopToast) {
        if (!TextUtils.isEmpty(toast.msg) && toast.durationMs > 0 && toast.isToastInApp) {
            if ((MiniV1Config.isFreeGuidedPayToastEnabled() && toast.businessType == 4 && toast.businessExhaustedType == 1) || (MiniV1Config.isViptimeGuidedPayToastEnabled() && toast.businessType == 4 && toast.businessExhaustedType == 3) || (MiniV1Config.isMemberGuidedPayToastEnabled() && toast.businessType == 3 && toast.businessExhaustedType == 2)) {
                return
            } else {
                // Business type 2 also triggers a full user info refresh before the toast is
                // reposted.
                if (toast.businessType == 2) {
                    fetchUserInfo()
                }
                // msg!! cannot throw here, because TextUtils.isEmpty treats null as empty and such
                // toasts were filtered above.
                EventBusHolder.EVENT_BUS.post(TopToastEvent(toast.msg!!, toast.durationMs))
            }
        }
    }

    /**
     * Every registration here has a matching removal in onDetachedFromWindow. observeForever in
     * particular would otherwise keep this view referenced.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        ServiceLocator.getNamed(
            "account", MiniGameContract::class.java
        ).getGameHandler().liveData.observeForever(accountObserver)

        ServiceLocator.get(AccountContract::class.java).addListener(this, false)

        EventBusHolder.EVENT_BUS.register(this)
        (GameLauncher.instance as GameLauncher.LauncherRegistry).listeners.add(this)

        // Applies the configuration's orientation once; after that, onLayoutChange derives
        // orientation from the view bounds.
        updateOrientation(context.resources.configuration.orientation)
        addOnLayoutChangeListener(this)
    }

    /**
     * Unregisters in roughly the reverse order of attach. It also dismisses any upgrade dialog and
     * drops the activity reference held by the upgrade manager.
     */
    override fun onDetachedFromWindow() {
        EventBusHolder.EVENT_BUS.unregister(this)
        removeOnLayoutChangeListener(this)

        upgradeChecker.activity = null
        upgradeChecker.upgradeDialog?.dismiss()
        upgradeChecker.upgradeDialog = null

        ServiceLocator.getNamed(
            "account", MiniGameContract::class.java
        ).getGameHandler().liveData.removeObserver(accountObserver)

        ServiceLocator.get(AccountContract::class.java).removeListener(this)
        (GameLauncher.instance as GameLauncher.LauncherRegistry).listeners.remove(this)
        // super is called last, after all listeners are gone.
        super.onDetachedFromWindow()
    }

    /**
     * Portrait sets margins of 0 around the bottom disclaimer; landscape insets it 90 dp on both
     * sides.
     */
    fun updateOrientation(newOrientation: Int) {
        val isPortrait = newOrientation == Configuration.ORIENTATION_PORTRAIT
        views.bottomDisclaimerText.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = if (isPortrait) {
                0
            } else {
                GamingUtil.dpToPxInt(90)
            }
            params.rightMargin = if (isPortrait) {
                0
            } else {
                GamingUtil.dpToPxInt(90)
            }
            it.layoutParams = params
        }
        // The top disclaimer keeps the status bar height as its top margin only in portrait, and
        // only when the visible frame starts at the physical screen edge.
        views.topDisclaimerText.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            context.activity()?.let { activity ->
                var height = ScreenUtils.getStatusBarHeight(activity)
                if (isPortrait) {
                    // 窗口可见区域从屏幕顶边开始时才保留状态栏高度
                    var fromScreenEdge = true
                    // With no display the edge cannot be checked, so the margin becomes 0.
                    val currentDisplay = display
                    if (currentDisplay != null) {
                        val rotation = currentDisplay.rotation
                        val rect = Rect()
                        getWindowVisibleDisplayFrame(rect)
                        val point = Point()
                        currentDisplay.getRealSize(point)
                        Logger.i(
                            "CutOutUtil",
                            "rotation: $rotation, decor rect: $rect, decor size: $point"
                        )
                        // The edge is checked per rotation: 0 needs rect.top of 0, 1 needs
                        // rect.left of 0, 3 needs rect.right equal to the real width, and 2 always
                        // counts as offset. Example: rotation 0 with rect.top 0 keeps the status
                        // bar height; rect.top 80 gives 0.
                        val offset = when (rotation) {
                            0 -> rect.top != 0
                            1 -> rect.left != 0
                            else -> rotation != 3 || rect.right != point.x
                        }
                        if (offset) {
                            fromScreenEdge = false
                        }
                    } else {
                        fromScreenEdge = false
                    }
                    if (!fromScreenEdge) {
                        height = 0
                    }
                } else {
                    height = 0
                }
                // When context.activity() is null the top margin is left as it was, but the params
                // are still reassigned below.
                params.topMargin = height
            }
            it.layoutParams = params
        }
        views.miniCheckUpgrade.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            // Portrait lifts the upgrade button by 60 percent of the display height; for example,
            // heightPixels 2000 gives a 1200 px bottom margin. refreshDisclaimer also sets this
            // margin, so whichever runs last wins.
            params.bottomMargin = if (isPortrait) {
                (context.resources.displayMetrics.heightPixels * 0.6).toInt()
            } else {
                0
            }
            it.layoutParams = params
        }
        views.miniLiteVideoLayout.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            // Same 60 percent portrait lift for the lite-video progress layout.
            params.bottomMargin = if (isPortrait) {
                (context.resources.displayMetrics.heightPixels * 0.6).toInt()
            } else {
                0
            }
            it.layoutParams = params
        }
    }

    /**
     * 更新用户账户信息，账户更新/账户logout时会进入此方法
     */
    fun updateUserInfo(b: UserInfoResponse? = null) {
        // Calls made while detached return before userInfo is stored, so they leave no trace.
        if (!ViewCompat.isAttachedToWindow(this)) {
            return
        }
        // Stored even when null, so later replays reflect the logged-out state.
        userInfo = b

        // 游戏中显示参数
        if (gameLaunching) {
            // During a launch all three regions are hidden, whatever b is.
            views.miniGoLogin.visibility = INVISIBLE
            views.miniUserActionLayout.visibility = INVISIBLE
            views.miniUserInfoLayout.visibility = INVISIBLE
        } else {
            // Null b means logged out: only the login button shows; otherwise the action and user
            // info layouts show.
            views.miniGoLogin.visibility = if (b == null) VISIBLE else INVISIBLE
            views.miniUserActionLayout.visibility = if (b == null) INVISIBLE else VISIBLE
            views.miniUserInfoLayout.visibility = if (b != null) VISIBLE else INVISIBLE
        }

        if (b != null) {
            val isVip = b.isVip()
            views.miniAccount.text = b.account

            // 更新VIP图标和名称
            if (isVip || b.isMiniVip()) {
                views.miniIconVip.visible()
                views.miniIconVip.setImageResource(R.drawable.common_icon_vip_vip_tag)
            } else {
                views.miniIconVip.gone()
            }
            // 更新VIP时长信息
            views.miniFlagVipExpire.text = b.menuVipInfoMobile
            // Free time left is formatted with the shared time-count format array. The no-pay row
            // shows a fixed tip instead when the free model is on.
            views.miniFreeTime.text = ReleaseUtil.formatTimeCount(
                b.free_time_left, com.netease.android.cloudgame.tools.R.array.time_count_format_array
            )
            views.miniNoPayFreeTime.text = if (MiniV1Config.isFreeModel()) {
                resString(R.string.mini_free_model_tips)
            } else {
                ReleaseUtil.formatTimeCount(
                    b.free_time_left, com.netease.android.cloudgame.tools.R.array.time_count_format_array
                )
            }
            views.miniFlagNonVipTv.text = MibeTix.getVipTimeName()
            views.miniFlagVipTv.text = MibeTix.getVipTimeName()

            views.miniFreeTimeText.text = MibeTix.getFreeTimeName()
            views.miniNoPayFreeTimeText.text = MibeTix.getFreeTimeName()

            // Pay-time mode applies when the switch is on or the user has any positive pay time.
            // Example: switch off and m_pay_time 0 shows the VIP name with an opened or not-opened
            // label.
            if (MiniV1Config.isMPayTimeEnabled() || b.m_pay_time > 0) {
                views.miniVipTitle.text = MibeTix.getFeeTimeName()
                views.miniVipTime.text = ReleaseUtil.formatTimeCount(
                    b.m_pay_time, com.netease.android.cloudgame.tools.R.array.time_count_format_array
                )
            } else {
                views.miniVipTitle.text = MibeTix.getVipTimeName()
                views.miniVipTime.text = if (isVip) {
                    resString(R.string.mini_vip_opened)
                } else {
                    resString(R.string.mini_vip_not_opened)
                }
            }

            // Looked up on each call and may be absent from the layout, hence the null checks
            // below.
            val upLoginState = views.root.findViewById<View>(R.id.top_popup_gradient_background)

            // With pay time or subscription enabled, the free-time and VIP layouts always show.
            // The flag layouts are made visible and then narrowed by isVip; the non-VIP flag
            // appears only when subscription is enabled.
            if (MiniV1Config.isMPayTimeEnabled() || MiniV1Config.isVipSubscriptionEnabled()) {
                views.miniFlagVipLayout.visible()
                views.miniFlagNonVipLayout.visible()
                views.miniFlagVipLayout.visibleIf(isVip)
                if (MiniV1Config.isVipSubscriptionEnabled()) {
                    views.miniFlagNonVipLayout.visibleIf(!isVip)
                } else {
                    views.miniFlagNonVipLayout.gone()
                }
                views.miniFreeTimeLayout.visible()
                views.miniVipLayout.visible()
                views.miniNoPayFreeTimeLayout.gone()
                if (upLoginState != null) {
                    upLoginState.visible()
                }
                views.miniUserInfoAccountLayout.let {
                    val params = it.layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = GamingUtil.dpToPxInt(0)
                    it.layoutParams = params
                }
            } else {
                views.miniFlagNonVipLayout.gone()
                views.miniFreeTimeLayout.visibleIf(b.isVip() || b.isMiniVip())
                views.miniVipLayout.visibleIf(b.isVip() || b.isMiniVip())
                views.miniNoPayFreeTimeLayout.visibleIf(!b.isVip() && !b.isMiniVip())
                if (upLoginState != null) {
                    upLoginState.visibleIf(b.isVip() || b.isMiniVip())
                }
                views.miniFlagVipLayout.visibleIf(b.isVip())
                if (!b.isVip()) {
                    views.miniUserInfoAccountLayout.let {
                        val params = it.layoutParams as ViewGroup.MarginLayoutParams
                        params.bottomMargin = GamingUtil.dpToPxInt(14)
                        it.layoutParams = params
                    }
                } else {
                    views.miniUserInfoAccountLayout.let {
                        val params = it.layoutParams as ViewGroup.MarginLayoutParams
                        params.bottomMargin = GamingUtil.dpToPxInt(0)
                        it.layoutParams = params
                    }
                }
            }

            // The announcement switch defaults to off. When it is off, the announcement button and
            // its red dot are hidden.
            if (MiniV1Config.getBoolean(
                    "mini", "announcement_switch", false
                )
            ) {
                // 请求公告
                if (!announcementRequested) {
                    announcementRequested = true
                    // The game id is URL-encoded before it goes into the query. If encoding
                    // throws, the error is logged and the raw id is used. The same reference
                    // object is also passed to the request.
                    val gameId = Ref.ObjectRef<String>()
                    gameId.element = ServiceLocator.get(PlatformContract::class.java)
                        .getConfigValue(ConfigKey.GAME_ID)
                    try {
                        gameId.element = URLEncoder.encode(gameId.element, "UTF-8")
                    } catch (e: Exception) {
                        Logger.e(TAG, e)
                    }
                    // The page argument evaluates to 0, with 20 items per page.
                    val req = AnnouncementRequest(
                        gameId,
                        ApiPaths.build(
                            "/api/v2/micro_announcements?game_id=%s&page=%d&per_page=%d",
                            gameId.element,
                            1 - 1,
                            20
                        )
                    )
                    req.responseHandler = AnnouncementsCallback(this)
                    req.failListener = AnnouncementErrorLogger.instance
                    SimpleHttp.groupRequest.execute(req)
                }
            } else {
                views.miniAnno.visibility = GONE
                views.miniAnnoRed.visibility = GONE
            }
        }

        // b is captured at the first call. If that value was null, the callback's showLoginToast
        // returns early, and the toast waits for a later call. configFetched is set right after
        // the request starts, so even a failed sync is not retried here.
        if (!configFetched) {
            val cb = Runnable { if (!MiniV1Config.isFreeModel()) showLoginToast(b) }
            val req = StringHttpRequest(ApiPaths.build("/api/v1/micro_configs"))
            req.params["game_id"] =
                ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
            req.params["app_channel"] =
                ServiceLocator.get(PlatformContract::class.java)
                    .getConfigValue(ConfigKey.APP_CHANNEL)
            req.params["app_key"] = MiniUtils.getGameApkMd5()
            req.responseHandler = MiniV1SyncHandler("mini", cb)
            req.failListener = QueryFailListener(cb)
            SimpleHttp.groupRequest.execute(req)
            configFetched = true
        } else if (!MiniV1Config.isFreeModel()) {
            showLoginToast(b)
        }
        // 多开入口
        updateMultiBoxEntry(b)
    }

    /**
     * Shows the VIP help icon only when the matching config pair is non-empty. Pay-time mode,
     * decided exactly as in updateUserInfo, needs a title and content; subscription mode needs a
     * title and subscribe text; any other case hides it.
     */
    fun updateHelpIcon(b: UserInfoResponse) {
        val usePayTime = MiniV1Config.isMPayTimeEnabled() || b.m_pay_time > 0
        val subscriptionEnabled = MiniV1Config.isVipSubscriptionEnabled()
        val needHelp = if (usePayTime) {
            MiniV1Config.getString("mini", "help_pay_time_title", "").isNotEmpty() &&
                MiniV1Config.getString("mini", "help_pay_time_content", "").isNotEmpty()
        } else if (subscriptionEnabled) {
            MiniV1Config.getString("mini", "help_subscribe_time_title", "").isNotEmpty() &&
                MiniV1Config.getString("mini", "help_subscribe_time_subscribe", "").isNotEmpty()
        } else {
            false
        }
        views.miniVipHelp.visibility = if (needHelp) VISIBLE else GONE
        // The listener is told which mode applies, and the touch area grows by 30 dp.
        views.miniVipHelp.setOnClickListener(HelpTimeClickListener(usePayTime))
        views.miniVipHelp.extendClickArea(GamingUtil.dpToPxInt(30), 0)
    }

    /**
     * Counts stored multi-box users other than the current one. Example: stored users A, B and C
     * with current user B gives 2; a null or unknown current user gives 3.
     */
    fun updateMultiBoxEntry(b: UserInfoResponse?) {
        val users = MultiBoxStore.getMultiBoxUsers(context)
        val userIds = users.map { it.userId }
        val multiBoxSize = if (userIds.contains(b?.userId)) users.size - 1 else users.size

        // The entry needs a host activity, MiniSupport approval, the multi-boxing switch and at
        // least one other user. Until the guide has been clicked the guide layout shows; after
        // that the multi-boxing button shows.
        if (hostActivity() != null && MiniSupport.check(hostActivity()) && MiniV1Config.getBoolean(
                "mini", "support_multiboxing_switch", false
            ) && multiBoxSize > 0
        ) {
            views.miniUserInfoMultiBoxingGuideLayout.visibleIf(!MultiBoxStore.isGuideClicked(context))
            views.miniMultiBoxing.visibleIf(MultiBoxStore.isGuideClicked(context))
        } else {
            views.miniMultiBoxing.gone()
            views.miniUserInfoMultiBoxingGuideLayout.gone()
        }
    }

    /**
     * VIP users never get these toasts. Pending flags survive a failed request, so a later call
     * can retry them.
     */
    fun showLoginToast(b: UserInfoResponse?) {
        if (b == null) {
            return
        }

        if (!b.isVip()) {
            // createTime is in seconds and is multiplied by 1000 for ReleaseUtil.isToday. Accounts
            // not created today lose the new-user toast even on their first login on this device.
            if (firstLoginPending && !ReleaseUtil.isToday(b.createTime * 1000)) {
                // 取消首次注册信息提示
                firstLoginPending = false
            }

            if (firstLoginPending || dailyLoginPending) {
                SimpleHttp.instance.get(ApiPaths.build(
                    "/api/v1/micro_configs?game_id=%s&app_channel=%s&app_key=%s",
                    ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
                    , ServiceLocator.get(PlatformContract::class.java)
                        .getConfigValue(ConfigKey.APP_CHANNEL),
                    MiniUtils.getGameApkMd5()), DisclaimerInfo::class.java, SimpleHttp.SuccessListener<DisclaimerInfo> { d ->
                        if (firstLoginPending) {
                            // A new-user toast needs a positive newUserCount. Showing it also
                            // clears the daily flag, so one login shows at most one of the two
                            // toasts.
                            if (toIntSafely(d.newUserCount) > 0) {
                                // A non-blank server template wins; otherwise the resource string
                                // is filled with the free-time name twice and the formatted free
                                // time left. The ?: "" covers a null result.
                                val text = nonBlankOr(
                                    d.newUserToastTemplate,
                                    formatResString(
                                        R.string.general_new_user_login_top_toast_txt,
                                        MibeTix.getFreeTimeName(),
                                        MibeTix.getFreeTimeName(),
                                        ReleaseUtil.formatTimeCount(
                                            b.free_time_left,
                                            com.netease.android.cloudgame.tools.R.array.time_count_format_array
                                        )
                                    )
                                )
                                EventBusHolder.EVENT_BUS.post(
                                    TopToastEvent(
                                        text ?: "",
                                        Int.MAX_VALUE,
                                    )
                                )
                                dailyLoginPending = false
                            }
                            // The first-login flag is cleared even when no toast was shown.
                            firstLoginPending = false
                        }
                        if (dailyLoginPending) {
                            if (b.dailyAwardFreeTime > 0) {
                                // The daily toast needs award time above 0 and 0 < dailyCount <
                                // dailyLimit. Example: count 2 with limit 5 shows it; count 5 with
                                // limit 5 does not.
                                if (toIntSafely(d.dailyCount) > 0 && toIntSafely(d.dailyLimit) > 0 && toIntSafely(d.dailyCount) < toIntSafely(d.dailyLimit)) {
                                    val text = nonBlankOr(
                                        d.todayToastTemplate,
                                        formatResString(
                                            R.string.general_today_login_top_toast_txt,
                                            MibeTix.getFreeTimeName(),
                                            MibeTix.getFreeTimeName(),
                                            ReleaseUtil.formatTimeCount(
                                                b.free_time_left,
                                                com.netease.android.cloudgame.tools.R.array.time_count_format_array
                                            )
                                        )
                                    )
                                    EventBusHolder.EVENT_BUS.post(
                                        TopToastEvent(
                                            text ?: "",
                                            Int.MAX_VALUE,
                                        )
                                    )
                                }
                            }
                            // Cleared whether or not the toast was shown, so each pending daily
                            // flag is tried only once per successful response.
                            dailyLoginPending = false
                        }
                    }, SimpleHttp.FailListener { _, _ -> }
                )
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe("onUpgrade")
    fun on(event: EmptyHolder) {
        // Same automatic check as on login, but with no decline callback.
        upgradeChecker.checkUpgrade(hostActivity(), false, null)
    }

    @Subscribe("on_lite_video_save_event")
    fun on(event: IntBoolPair?) {
        // A null event is ignored. A disabled event hides the layout and resets the showing flag.
        if (event == null) {
            return
        }
        if (!event.enabled) {
            views.miniLiteVideoLayout.visibility = GONE
            liteVideoShowing = false
            return
        }
        if (!liteVideoShowing && (views.miniLiteVideoLayout.visibility == INVISIBLE || views.miniLiteVideoLayout.visibility == GONE)) {
            views.miniLiteVideoLayout.visibility = VISIBLE
        }

        liteVideoShowing = true
        // The progress text is filled with the event code on every enabled event.
        views.miniLiteVideoText.text = CGApp.resources().getString(
            R.string.gaming_lite_video_save_progress, event.code
        )
        views.miniLiteVideoClose.onClick {
            views.miniLiteVideoLayout.visibility = GONE
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe("mini appointment webview destroy")
    fun on(event: PopupStubTwo) {
        // Dismisses the appointment dialog if one exists and then opens the game detail page.
        appointmentDialog?.dismiss()
        openGameDetail()
    }

    @Subscribe("mini register not pass")
    fun on(event: IntStringPair) {
        // Ignored when the message is blank or a user is already logged in.
        if (event.message.isBlank() || AccountPrefUtil.getInstance().isLoggedIn()) {
            return
        }

        // Code 3117 selects one title resource; any other code selects the other.
        val titlRes =
            if (event.code == 3117) R.string.general_register_no_extra_quota else R.string.general_register_not_within_time_period
        context.activity()?.let {
            val dialog = CommonDialog2(it)
            dialog.setTitleRes(titlRes)
            dialog.message = event.message
            dialog.setPositiveButton(R.string.general_goto_official_website, OfficialWebsiteClickListener)
            dialog.negativeText = dialog.context.getString(R.string.common_cancel)
            dialog.negativeListener = null
            // Neither back nor an outside touch closes this dialog; only its buttons do.
            dialog.cancelableOnBack = false
            dialog.setCanceledOnTouchOutside(false)
            dialog.dismissListener = LoginDismissListener
            dialog.show()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe("RestartGameEvent")
    fun on(event: PopupStubThree) {
        openGameDetail()
    }

    /**
     * A non-blank gift id is marked read under the user-id based key in the welfare_read
     * preferences before the success dialog is shown on the host activity.
     */
    private fun getAutoAcquireGift() {
        ServiceLocator.get(GiftPackContract::class.java).fetchGiftPack(SimpleHttp.SuccessListener<GiftPackInfo> {
            if (!it.giftPackId.isNullOrBlank()) {
                val giftId = it.giftPackId
                // 标记已读
                val account =
                    AccountPrefUtil.getInstance().getUserId()
                if (giftId != null) {
                    val editor = context.getSharedPreferences("welfare_read", Context.MODE_PRIVATE).edit()
                    editor.putBoolean("KEY_MINI_WELFARE_HAS_READ_" + account + "_" + giftId, true)
                    editor.apply()
                }
                hostActivity()?.let { act ->
                    GameGiftAcquireSuccessDialog(it, act, GiftClickListener(act)).show()
                }
            }
        }, SimpleHttp.FailListener { _, _ -> })
    }

    /**
     * Returns the same Runnable instance every time, so removeCallbacks in onStatusChanged matches
     * the earlier post.
     */
    private fun getAutoRecoverTask(): Runnable {
        if (autoRecoverTask == null) {
            autoRecoverTask = Runnable {
                // Runs only if a launch is still flagged, then replays the last user info to
                // restore the panels.
                if (gameLaunching) {
                    gameLaunching = false
                    updateUserInfo(userInfo) // UI 状态变更
                }
            }
        }
        return autoRecoverTask!!
    }

    /**
     * The dialog action refetches user info. The context must be an Activity, or the cast throws.
     */
    internal fun getGamingTime() {
        GamingUtil.performWithDefaults(ServiceLocator.get(DialogContract::class.java),
            context as Activity, null, object : DialogAction {
                override fun call() {
                    fetchUserInfo()
                }
            }, null, null, 26, null
        )
    }

    private fun getUnReadGift() {
        ServiceLocator.get(GiftPackContract::class.java).fetchGiftPacksByType(
            "micro_special_pack", object : SimpleHttp.SuccessListener<GiftPackListInfo> {
                override fun onSuccess(info: GiftPackListInfo) {
                    // Picks the first pack whose read flag, keyed by account token and gift id, is
                    // absent or false. Packs with a null id always count as unread. A null list
                    // gives no toast.
                    val giftPack = info.giftPacks?.firstOrNull { giftInfo ->
                        val giftId = giftInfo.giftPackId
                        val account =
                            ServiceLocator.get(AccountContract::class.java).getToken()
                        var hasRead = false
                        if (giftId != null) {
                            hasRead = context.getSharedPreferences("welfare_read", Context.MODE_PRIVATE)
                                .getBoolean("KEY_MINI_WELFARE_HAS_READ_" + account + "_" + giftId, false)
                        }
                        !hasRead
                    }
                    if (giftPack != null) {
                        // Shows one 3000 ms toast of type 3 whose click listener is bound to this
                        // view.
                        EventBusHolder.EVENT_BUS.post(
                            TopToastEvent(
                                resString(R.string.general_view_user_normal_mode_has_un_acquire_gift),
                                3000,
                                resString(R.string.general_view_welfare_click_watch),
                                type = 3,
                                onClick = UnreadGiftClickListener(GiftCallback(this@UserInfoView))
                            )
                        )
                    }
                }
            },
            SimpleHttp.FailListener { _, _ -> }
        )
    }

    /**
     * Both lookups are asynchronous, so their responses can arrive in either order.
     */
    private fun getUnReadOrAutoAcquireGiftInfo() {
        getUnReadGift()
        getAutoAcquireGift()
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Portrait when the height exceeds the width; a square counts as landscape. Example: 1080
        // wide by 2340 high is portrait.
        val newOrientation = if ((bottom - top) > (right - left)) {
            Configuration.ORIENTATION_PORTRAIT
        } else {
            Configuration.ORIENTATION_LANDSCAPE
        }
        // Margin changes from updateOrientation cause new layout passes. The comparison keeps
        // those passes from reapplying the same orientation.
        if (orientation != newOrientation) {
            orientation = newOrientation
            updateOrientation(newOrientation)
        }
    }

    override fun onClosed() {
    }

    /**
     * Public entry point, so callers can choose whether the dialog counts as an automatic popup.
     */
    fun showAnnouncementDialog(autoPopup: Boolean) = showAnnouncementDialog(this, autoPopup)

    /**
     * The context must be an Activity, or the cast throws.
     */
    fun openGameDetail() {
        ServiceLocator.get(PaymentContract::class.java)
            .openWebView(context as Activity, "qrsj_mini_cn_1", "pc", "game_detail_ui")
    }

    /**
     * Does nothing while the text view is detached, or when the platform supports login. INVISIBLE
     * keeps the text's layout space.
     */
    fun setGoLoginVisible(visible: Boolean) {
        if (!ViewCompat.isAttachedToWindow(views.miniGoLoginText)) return

        if (ServiceLocator.get(PlatformContract::class.java).isLoginSupported()) {
            return
        } else {
            views.miniGoLoginText.visibility = if (visible) VISIBLE else INVISIBLE
        }
    }

    /**
     * Registered for the account game handler's live data on attach and removed on detach.
     */
    private val accountObserver: Observer<UserInfoResponse?> = AccountInfoObserver(this)

    /**
     * All three help icons are hidden first, so an early return or an exception leaves them
     * hidden.
     */
    private fun updateMicro(info: MicroInfo) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return
        }
        views.miniFreeTimeHelp.visibility = GONE
        views.miniNoPayFreeTimeHelp.visibility = GONE
        views.miniVipHelp.visibility = GONE
        try {
            // 换行转为 html 换行
            val helpHtml = info.helpText?.replace("\n", "<br/>")
            val helpText = Html.fromHtml(helpHtml ?: "")
            val current = userInfo
            // With no cached user info, the VIP help icon is decided in a callback after a fresh
            // user info fetch.
            if (current != null) {
                updateHelpIcon(current)
            } else {
                ServiceLocator.get(AccountContract::class.java).fetchUserInfo(HelpIconCallback(this), SimpleHttp.FailListener { _, _ -> })
            }
            // Both free-time help icons depend only on whether the server help text is non-blank.
            // Their listeners receive the raw info and the parsed text.
            views.miniFreeTimeHelp.visibility = if (info.helpText.isNullOrBlank()) GONE else VISIBLE
            views.miniNoPayFreeTimeHelp.visibility = if (info.helpText.isNullOrBlank()) GONE else VISIBLE
            views.miniFreeTimeHelp.onClick(View.OnClickListener(UpdateMicroLambda3(info, helpText)))
            views.miniNoPayFreeTimeHelp.onClick(View.OnClickListener(UpdateMicroLambda4(info, helpText)))
            views.miniFreeTimeHelp.extendClickArea(GamingUtil.dpToPxInt(30), 0)
            views.miniNoPayFreeTimeHelp.extendClickArea(GamingUtil.dpToPxInt(30), 0)
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
    }

    /**
     * Each disclaimer shows only when non-empty and is rendered bold over its whole length. Spans
     * start at 0 because the builder is empty before the append.
     */
    private fun refreshDisclaimer(d: DisclaimerInfo) {
        Log.d("UserInfoView", "updateDisclaimer: ")
        val hasTop = !d.topDisclaimer.isNullOrEmpty()
        val hasBottom = !d.bottomDisclaimer.isNullOrEmpty()
        views.topDisclaimerText.visibleIf(hasTop)
        views.topDisclaimerText.text = if (hasTop) {
            val builder = SpannableStringBuilder()
            val start = builder.length
            builder.append(d.topDisclaimer)
            builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            builder
        } else {
            ""
        }
        views.bottomDisclaimerText.visibleIf(hasBottom)
        views.bottomDisclaimerText.text = if (hasBottom) {
            val builder = SpannableStringBuilder()
            val start = builder.length
            builder.append(d.bottomDisclaimer)
            builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            builder
        } else {
            ""
        }
        views.miniGoLoginText.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            // A bottom disclaimer pushes the login text to 75 dp, and the upgrade button too;
            // without one they sit at 32 dp and 40 dp. This overwrites the upgrade margin that
            // updateOrientation sets.
            params.bottomMargin = if (hasBottom) GamingUtil.dpToPxInt(75) else GamingUtil.dpToPxInt(32)
            it.layoutParams = params
        }
        views.miniCheckUpgrade.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = if (hasBottom) GamingUtil.dpToPxInt(75) else GamingUtil.dpToPxInt(40)
            it.layoutParams = params
        }
    }

    private fun checkAppointmentPopup(needAppointment: Boolean?) {
        // The popup needs needAppointment to be true and the appointment switch to equal 1. A
        // missing switch counts as 0.
        val appointmentPopupOpen = if (needAppointment == true) {
            val swValue = MiniV1Config.getIntegerOrNull(
                "mini", "appointment_popup_sw"
            )
            (swValue ?: 0) == 1 // 游戏内预约开关
        } else {
            false
        }
        var hasPopup = false
        if (appointmentPopupOpen) {
            val wording = MiniV1Config.getRawString("mini", "appointment_popup_wording")
            val link = MiniV1Config.registerLimitLink // 预约跳转链接
            // It also needs non-blank wording and a non-blank link, an available activity, and no
            // earlier popup from this view.
            if (!wording.isNullOrBlank() && !link.isNullOrBlank()) {
                if (context.activity() != null && !appointmentPopupShown) {
                    appointmentPopupShown = true
                    context.activity()?.let {
                        val dialog = CommonDialog2(it)
                        dialog.setTitleRes(R.string.general_please_appoint_game_first)
                        dialog.message = wording
                        dialog.setPositiveButton(
                            R.string.general_goto_official_website,
                            AppointmentPositive(this, wording, link)
                        )
                        dialog.setNegativeButton(
                            R.string.common_cancel, AppointmentNegative(this, wording, link)
                        )
                        dialog.cancelableOnBack = false
                        dialog.setCanceledOnTouchOutside(false)
                        appointmentDialog = dialog
                        dialog.show()
                    }
                    hasPopup = true
                }
            }
        }
        // In every case without a popup, including a missing link, the game detail page opens
        // directly. Example: switch 1 with wording set but a blank link opens the detail page.
        if (!hasPopup) {
            openGameDetail()
        }
    }

    /**
     * Passed to LogoutListener by showLogoutDialog; its nullable Boolean decides whether the
     * appointment popup is checked.
     */
    private val loginSuccessListener: (Boolean?) -> Unit = { checkAppointmentPopup(it) }

    /** The owner handed to UnreadGiftClickListener. */
    class GiftCallback(@JvmField val userInfoView: UserInfoView)

    companion object {
        /**
         * Log tag shared by this class's logging calls.
         */
        private const val TAG = "UserInfoView"

        /**
         * Only shown when the context is an AppCompatActivity. The autoPopup flag reaches the
         * dialog both as the SHOW_POPUP argument and through the dismiss callback, and the class
         * name is the fragment tag.
         */
        private fun showAnnouncementDialog(
            view: UserInfoView, autoPopup: Boolean
        ) {
            (view.context as? AppCompatActivity)?.let {
                view.announcementDialogShown = true
                val dialog = AnnouncementDialog()
                dialog.dismissCallback = AnnouncementDismissCallback(view, autoPopup)
                val bundle = Bundle()
                bundle.putBoolean("SHOW_POPUP", autoPopup)
                dialog.arguments = bundle
                dialog.showInManager(it.supportFragmentManager, AnnouncementDialog::class.java.name)
            }
        }

        /**
         * Does nothing unless the view is hosted by an AppCompatActivity.
         */
        internal fun showMultiBoxInfo(view: UserInfoView) {
            (view.context as? AppCompatActivity)?.let {
                MiniMultiBoxInfoDialog(it).show()
            }
        }

        /**
         * The quit-account event is reported before the dialog is built, so it is sent even when
         * no dialog can be shown. The positive button's LogoutListener receives the view's
         * loginSuccessListener.
         */
        internal fun showLogoutDialog(view: UserInfoView) {
            val ctx = view.context
            val listener = view.loginSuccessListener
            AppContextHolder.reporter().report(ReportLevel.NORMAL, "mini_quit_account")
            val message = resString(R.string.app_logout_double_check)
            val cancel = resString(R.string.app_logout_cancel)
            val sure = resString(R.string.app_logout_sure)
            val logoutListener = LogoutListener(ctx, listener)
            (ctx as? AppCompatActivity)?.let { activity ->
                MPayDialogFragment.beginTransaction(activity)?.let { transaction ->
                    MPayDialogFragment.newInstance(
                        MPayDialogFragment.DialogParams(
                            R.layout.mini_simple_dialog, message, negativeText = cancel, positiveText = sure
                        ), logoutListener
                    ).showInTransaction(transaction, "MPayDialogFragment")
                }
            }
        }
    }

}
