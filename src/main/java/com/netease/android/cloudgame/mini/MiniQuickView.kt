/*
 * A full-screen start view for the mini client: background, a login/start entry, a start-progress
 * row, the version label and top and bottom disclaimers. While attached, it is registered with the
 * event bus, the launcher's status listeners, the account listeners and the activity and fragment
 * lifecycle callbacks, and detaching undoes each of these. A tap on the entry runs the platform
 * login, then an upgrade check, and then either the appointment popup or the payment web view.
 * refreshState syncs configs once and then, based on the flags in fragmentLife, runs an upgrade
 * check, restarts login, or shows the entry. Launcher statuses drive the progress row and the
 * per-code error handling.
 */
package com.netease.android.cloudgame.mini

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity

import com.netease.android.cloud.push.data.ResponseTopToast
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.config.MiniV1SyncHandler
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher.CancelCallback
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher.LauncherDetail
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher.LauncherStatus
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher.LauncherStatusListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.plugin.export.interfaces.PatchUtil
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.MiniUtils
import com.netease.android.cloudgame.utils.asActivity
import com.netease.android.cloudgame.utils.findActivity
import com.netease.android.cloudgame.utils.onClick
import com.netease.android.cloudgame.utils.setVisible

import app.network.ApiPaths
import app.mibetix.MiniLocalStore
import app.mibetix.MiniV1Config
import app.mibetix.QueryFailListener
import app.mibetix.StringHttpRequest
import app.event.EventBus
import app.event.EventBusHolder
import app.event.Subscribe
import app.log.Logger
import app.mini.ui.ActivityLifecycleTracker
import app.mini.ui.EmptyHolder
import app.mini.ui.FailureCallback
import app.core.mini.LoginFlow
import app.core.mini.LoginResultCallback
import app.core.mini.MiniConfigSyncer
import app.mini.ui.MiniGameLauncher
import app.mini.ui.QuickViewBinder
import app.mini.ui.QuickViewErrorHandler
import app.mini.ui.UpgradeCallbackAdapter
import app.mini.ui.UpgradeDialogManager
import app.mini.ui.view.MiniViews
import app.plugin.ServiceLocator
import app.core.common.AccountPrefUtil
import ui.contract.AccountContract
import ui.contract.ConnectionListener
import ui.contract.BooleanCallback
import ui.contract.PaymentContract
import ui.contract.PlatformContract
import core.kit.shared.app.service.mini.data.DisclaimerInfo
import app.core.plugin.api.event.AppointmentWebViewDestroyEvent
import ui.popup.config.IntStringPair
import ui.popup.config.PopupConfig
import app.context.AppContextHolder
import core.kit.shared.app.ui.ScreenUtils
import app.ui.dialog.CommonDialog2
import app.queue.DequeueRequest
import com.alibaba.android.arouter.launcher.ARouter

import gaming.util.GamingUtil

class MiniQuickView(context: Context) : FrameLayout(context, null, 0), LauncherStatusListener, ConnectionListener, View.OnLayoutChangeListener {
    /**
     * Set the first time the appointment popup is shown, so later calls on this view open the web
     * view instead of showing the popup again.
     */
    private var appointmentPopupShown: Boolean = false
    /**
     * The last appointment dialog shown. The appointment web view destroy event dismisses it.
     */
    private var appointmentDialog: CommonDialog2? = null
    /**
     * Starts at 0, which is neither ORIENTATION_PORTRAIT nor ORIENTATION_LANDSCAPE, so the first
     * layout change always applies a layout.
     */
    private var layoutMode: Int = 0
    private val upgradeManager: UpgradeDialogManager = UpgradeDialogManager()
    /**
     * Receives activity and fragment callbacks only while the view is attached. refreshState reads
     * its enabled and isGameScreen flags and clears whichever one it acts on.
     */
    val fragmentLife: ActivityLifecycleTracker = ActivityLifecycleTracker()
    @JvmField
    var needSyncConfig: Boolean = true
    /**
     * Lets the upgrade-decline path fetch the disclaimer and start the game only once per view
     * instance.
     */
    private var canCheckDownload: Boolean = true
    @JvmField
    val padBackgroundId: Int
    @JvmField
    val isPadLayout: Boolean
    @JvmField
    var views: MiniViews? = null

    init {
        padBackgroundId = CGApp.getAppResources().getIdentifier("mini_pad_bg", "drawable", getContext().packageName)
        isPadLayout = DevicesUtils.isPad() && padBackgroundId > 0
        // Inflates the layout with this view as its root, so the children become children of this
        // FrameLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.mini_quick_layout, this)
        // Every child view is required; the first missing one is reported by its resource name
        fun <T : View> requireView(id: Int): T = view.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // The arguments are positional, so their order must match the MiniViews constructor.
        views = MiniViews(
            view,
            requireView<TextView>(R.id.bottom_disclaimer_text),
            requireView<ImageView>(R.id.mini_bg),
            requireView<LinearLayout>(R.id.mini_game_start),
            requireView<FrameLayout>(R.id.mini_go_login),
            requireView<TextView>(R.id.mini_go_login_text),
            requireView<TextView>(R.id.mini_start_desc),
            requireView<ProgressBar>(R.id.mini_start_progress),
            requireView<TextView>(R.id.mini_version),
            requireView<TextView>(R.id.top_disclaimer_text)
        )
        // A tap while the launcher is busy only logs a warning, so a second start cannot begin
        // while one is running.
        views?.miniGoLogin?.onClick {
            if (!GameLauncher.instance.isBusy()) {
                startGameWithLogin()
            } else {
                Logger.warn("MiniQuickView", "startGameWithLogin stopped", GameLauncher.instance.isBusy())
            }
        }
        views?.miniVersion?.text = CGApp.getAppInfo().versionName
        // The entry stays disabled until refreshState enables it.
        views?.miniGoLogin?.isEnabled = false
    }

    @Subscribe("onRequestDequeue")
    fun on(event: DequeueRequest) {
        // A dequeue request brings the login entry back after queuing ends.
        setLoginEntryVisible(true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBusHolder.bus.register(this)
        // Applies the layout for the current configuration at once, because onLayoutChange only
        // reacts when the layout's shape changes.
        applyOrientationLayout(getContext().resources.configuration.orientation)
        addOnLayoutChangeListener(this)
        (GameLauncher.instance as GameLauncher.LauncherRegistry).listeners.add(this)
        ServiceLocator.get(AccountContract::class.java).addListener(this, false)
        // Lifecycle callbacks are registered at app level. Fragment callbacks, which include
        // nested fragments, are registered only when the hosting activity is a FragmentActivity.
        CGApp.getApplicationContext().registerActivityLifecycleCallbacks(fragmentLife)
        (findActivity() as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(fragmentLife, true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Reverses each registration made in onAttachedToWindow, so no listener keeps a reference
        // to a detached view.
        EventBusHolder.bus.unregister(this)
        removeOnLayoutChangeListener(this)
        (GameLauncher.instance as GameLauncher.LauncherRegistry).listeners.remove(this)
        ServiceLocator.get(AccountContract::class.java).removeListener(this)
        CGApp.getApplicationContext().unregisterActivityLifecycleCallbacks(fragmentLife)
        (findActivity() as? FragmentActivity)?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentLife)
    }

    @Subscribe("logic top toast in game")
    fun on(toast: ResponseTopToast) {
        // Only non-empty, positive-duration, in-app toasts are handled; every other toast is
        // ignored.
        if (!TextUtils.isEmpty(toast.msg) && toast.durationMs > 0 && toast.isToastInApp) {
            // A toast is treated as a pay toast when its switch is on and its (businessType,
            // businessExhaustedType) pair matches: (4,1) for the free switch, (4,3) for viptime
            // and (3,2) for member. For example, (4,3) with the viptime switch on is dropped.
            val isPayToast = MiniV1Config.INSTANCE.isFreeGuidedPayToastEnabled() && toast.businessType == 4 && toast.businessExhaustedType == 1 || MiniV1Config.INSTANCE.isViptimeGuidedPayToastEnabled() && toast.businessType == 4 && toast.businessExhaustedType == 3 || MiniV1Config.INSTANCE.isMemberGuidedPayToastEnabled() && toast.businessType == 3 && toast.businessExhaustedType == 2
            if (isPayToast) {
                return
            }
            // The !! holds because TextUtils.isEmpty already rejected a null message.
            EventBusHolder.bus.post(PopupConfig(toast.msg!!, toast.durationMs))
        }
    }

    @Subscribe("onUpgrade")
    fun on(event: EmptyHolder) {
        // Works only when the view's context is itself an Activity; with a wrapped context nothing
        // is checked.
        val activity = getContext() as? Activity ?: return
        upgradeManager.checkUpgrade(activity, false, null)
    }

    @Subscribe("mini appointment webview destroy")
    fun on(event: AppointmentWebViewDestroyEvent) {
        // Closes the appointment dialog, then opens the same payment web view as the popup's
        // cancel path and reports "mini_aboard_play".
        appointmentDialog?.dismiss()
        val activity = findActivity() ?: return
        ServiceLocator.get(PaymentContract::class.java).openWebView(
            activity, "qrsj_mini_cn_1", "pc", "game_detail_ui"
        )
        (AppContextHolder.getReporter() as ReporterImpl).reportEvent(
            ReportLevel.NORMAL, "mini_aboard_play"
        )
    }

    @Subscribe("mini register not pass")
    fun on(event: IntStringPair) {
        // No dialog is shown for a blank message or when the user is already logged in.
        if (event.message.isBlank()) return
        if (AccountPrefUtil.getInstance().isLogin()) return
        // Code 3117 selects the no-extra-quota title; any other code gets the time-period title.
        val resId = if (event.code == 3117) R.string.general_register_no_extra_quota
        else R.string.general_register_not_within_time_period

        getContext().asActivity()?.let { activity ->
            val dialog = CommonDialog2(activity)
            dialog.setTitleText(resId)
            dialog.message = event.message
            dialog.setPositiveButton(
                R.string.general_goto_official_website,
                OfficialWebsiteClickListener
            )
            dialog.negativeText = dialog.context.getString(R.string.common_cancel)
            dialog.negativeListener = null
            // Back-press cancel and outside-touch cancel are turned off. The dismiss listener logs
            // the user out when the dialog is dismissed.
            dialog.cancelableOnBack = false
            dialog.setCanceledOnTouchOutside(false)
            dialog.dismissListener = LoginDismissListener
            dialog.show()
        }
    }

    /**
     * Error handling runs only for FAIL with a detail whose own status is not QUEUING. The
     * progress-row update below runs for every status while the view is attached.
     */
    override fun onStatusChanged(status: LauncherStatus, percent: Int, detail: LauncherDetail?) {
        if (status == LauncherStatus.FAIL && detail != null && detail.status != LauncherStatus.QUEUING) {
            val code = detail.code
            when (code) {
                // For code 1208, the callback logs out, refreshes the account and restores the
                // login entry.
                1208 -> {
                    val callback = Runnable {
                        val c = detail.code
                        if (c == 1208) {
                            ServiceLocator.get(PlatformContract::class.java).logout()
                            ServiceLocator.get(AccountContract::class.java).refresh()
                        }
                        updateLoginEntry(this, true)
                    }
                    // With a cancel handle, the callback is deferred until that handle's onCancel
                    // fires; without one, it runs at once.
                    val holder = detail.cancelHandle
                    if (holder != null) {
                        holder.delegate = object : CancelCallback {
                            override fun onCancel() {
                                callback.run()
                            }
                        }
                    } else {
                        callback.run()
                    }
                }
                // The default error code restores the entry and shows the message as a status
                // toast.
                GameLauncher.defaultErrorCode -> {
                    setLoginEntryVisible(true)
                    GamingUtil.showStatusToast(detail.message)
                }
                1409 -> {
                    // Keeps the text before the first '['. "Maintenance notice[x1]" becomes
                    // "Maintenance notice"; a null message gives an empty dialog.
                    var maintainContent = detail.message.orEmpty()
                    val index = maintainContent.indexOf('[')
                    if (index >= 0) {
                        maintainContent = maintainContent.substring(0, index)
                    }
                    getContext()?.asActivity()?.let { activity ->
                        val dialog = CommonDialog2(activity)
                        dialog.message = maintainContent
                        dialog.positiveText = dialog.context.getString(R.string.common_ok)
                        dialog.positiveListener = null
                        dialog.show()
                    }
                }
                else -> {
                    // For any other code, a toast is shown only when there is a message.
                    if (!TextUtils.isEmpty(detail.message)) {
                        GamingUtil.showStatusToast(detail.message)
                    }
                }
            }
        }
        if (ViewCompat.isAttachedToWindow(this)) {
            // These four statuses count as a game start: they hide the entry and show the progress
            // row. Any other status hides the row. percent goes straight into the ProgressBar.
            val isStartingGame = status == LauncherStatus.PENDING || status == LauncherStatus.BANDWIDTH_DETECTING || status == LauncherStatus.LATENCY_DETECTING || status == LauncherStatus.PENDING_TICKET
            if (isStartingGame) {
                setLoginEntryVisible(false)
            }
            views?.miniGameStart?.visibility = if (isStartingGame) View.VISIBLE else View.GONE
            views?.miniStartDesc?.setText(R.string.gaming_speed_testing)
            views?.miniStartProgress?.progress = percent
        }
    }

    override fun onClosed() {
    }

    override fun onError(userId: String) {
        // On an account error, the "mini" configs are fetched again with AccountLoginRunnable
        // passed along, and that runnable rebuilds the attract-flow file name and key.
        MibeTix.fetchConfigs("mini", AccountLoginRunnable)
    }

    override fun onConnected() {}

    /**
     * Enables the entry, resets the attract-flow flag and both full-speed download flags, runs the
     * one-shot config sync, and then takes exactly one of three branches based on fragmentLife.
     */
    fun refreshState() {
        views?.miniGoLogin?.isEnabled = true
        MibeTix.attractFlowEnabled = false
        MiniLocalStore.INSTANCE.saveBoolean("has_show_full_speed_download_tip", false)
        MiniLocalStore.INSTANCE.saveBoolean("has_enter_full_speed_download_mode", false)
        if (needSyncConfig) {
            needSyncConfig = false
            Logger.info("MiniQuickView", "last sync config fail, sync again.")
            val syncer = MiniConfigSyncer.instance
            // The request carries game_id, app_channel and app_key, which is the game APK's MD5.
            // Its handler and its fail listener share the same syncer instance.
            val request: SimpleHttp.Request<String> = StringHttpRequest(ApiPaths.getUrl("/api/v1/micro_configs"))
            request.params["game_id"] = ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
            request.params["app_channel"] = ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.APP_CHANNEL)
            request.params["app_key"] = MiniUtils.getGameApkMd5()
            request.responseHandler = MiniV1SyncHandler("mini", syncer)
            request.failListener = QueryFailListener(syncer)
            SimpleHttp.dispatcher.enqueue(request)
            CustomizeSettings.syncGroup("customize_non_op_time")
            CustomizeSettings.syncGroup("customize_non_op_notice_time")
            CustomizeSettings.syncGroup("toast_msg")
            CustomizeSettings.syncGroup("gaming_rtc_android")
            CustomizeSettings.syncSettings("apk_decoder_model_override", Build.MODEL)
            CustomizeSettings.syncSettings("apk_decoder_cpu_override", DevicesUtils.getCpu(CGApp.getApplicationContext()))
            CustomizeSettings.syncSettings("apk_camera_size_model", Build.MODEL, true)
            // A GET to the same endpoint is decoded as DisclaimerInfo. QuickViewBinder binds the
            // result to this view, and errors go to QuickViewErrorHandler.
            SimpleHttp.instance.get(ApiPaths.build("/api/v1/micro_configs?game_id=%s&app_channel=%s&app_key=%s", ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID), ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.APP_CHANNEL), MiniUtils.getGameApkMd5()), DisclaimerInfo::class.java, QuickViewBinder<DisclaimerInfo>(this), QuickViewErrorHandler(this))
        }
        if (fragmentLife.enabled) {
            // The flag is cleared first, so only the first refreshState after it was set runs this
            // upgrade check.
            fragmentLife.enabled = false
            val activity = findActivity()
            if (activity != null) {
                upgradeManager.checkUpgrade(activity, false, UpgradeCallbackAdapter(object : UpgradeDialogManager.UpgradeActionListener {
                    override fun onConfirm() {
                        // On confirm, the popup waits until the upgrade dialog is dismissed and is
                        // passed isLogin=false. showAppointmentPopup then skips the popup and
                        // opens the payment web view directly.
                        upgradeManager.onDismissCallback = { showAppointmentPopup(this@MiniQuickView, activity, false) }
                    }

                    override fun onDecline() {
                        // Runs once per view. Both the success handler and the failure callback
                        // receive startGame, so the login flow starts whether or not the
                        // disclaimer fetch succeeds.
                        if (!canCheckDownload) {
                            return
                        }
                        canCheckDownload = false
                        val context = getContext()
                        if (context is Activity) {
                            val startGame = { startGameWithLogin() }
                            SimpleHttp.instance.get(ApiPaths.build("/api/v1/micro_configs?game_id=%s&app_channel=%s&app_key=%s", ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID), ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.APP_CHANNEL), MiniUtils.getGameApkMd5()), DisclaimerInfo::class.java, MiniGameLauncher<DisclaimerInfo>(getContext(), startGame), FailureCallback(startGame))
                        }
                    }
                }))
            }
        } else if (fragmentLife.isGameScreen) {
            // Returning from the game screen clears the flag, logs out and refreshes a logged-in
            // user, and then restarts the login flow.
            fragmentLife.isGameScreen = false
            val isLogin = AccountPrefUtil.getInstance().isLogin()
            if (isLogin) {
                ServiceLocator.get(PlatformContract::class.java).logout()
                ServiceLocator.get(AccountContract::class.java).refresh()
            }
            startGameWithLogin()
        } else {
            // The entry is restored unless the progress row shows that a game is starting.
            if (views?.miniGameStart?.visibility != View.VISIBLE) {
                setLoginEntryVisible(true)
            }
        }
        PatchUtil.isPatchFunctionDisabled()
    }

    /**
     * In portrait, the top disclaimer gets a status-bar-height margin only when a cutout is
     * detected; otherwise the margin is 0. The bottom disclaimer is sized per orientation.
     */
    private fun applyOrientationLayout(orientation: Int) {
        val isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT
        var topMargin: Int
        val views = views
        if (views != null) {
            var param = views.topDisclaimerText.layoutParams as ViewGroup.MarginLayoutParams
            // Without an Activity, the top margin is left as it was.
            val activity = context.asActivity()
            if (activity != null) {
                topMargin = ScreenUtils.getStatusBarHeight(activity)
                if (isPortrait) {
                    val display = display
                    if (display != null) {
                        val rotation = display.rotation
                        val rect = Rect()
                        getWindowVisibleDisplayFrame(rect)
                        val point = Point()
                        display.getRealSize(point)
                        Logger.info("CutOutUtil", "rotation: $rotation, decor rect: $rect, decor size: $point")
                        // The visible frame reaching the screen edge on the cutout side means content lies under the cutout
                        var hasCutOuts = false
                        // ROTATION_180 leaves hasCutOuts false. For example, rotation 0 with
                        // rect.top 0 keeps the status-bar margin, while rect.top 80 sets the
                        // margin to 0.
                        if (rotation == Surface.ROTATION_0) {
                            hasCutOuts = rect.top == 0
                        } else if (rotation == Surface.ROTATION_90) {
                            hasCutOuts = rect.left == 0
                        } else if (rotation == Surface.ROTATION_270) {
                            hasCutOuts = rect.right == point.x
                        }
                        if (!hasCutOuts) {
                            topMargin = 0
                        }
                    } else {
                        topMargin = 0
                    }
                } else {
                    topMargin = 0
                }
                param.topMargin = topMargin
            }
            views.topDisclaimerText.layoutParams = param
            param = views.bottomDisclaimerText.layoutParams as ViewGroup.MarginLayoutParams
            // Landscape uses 90dp on each side and 78% of the display width, so 2400px gives
            // 1872px. Portrait uses the full width with no side margins.
            param.leftMargin = if (isPortrait) 0 else GamingUtil.dpToPxInt(90)
            param.rightMargin = if (isPortrait) 0 else GamingUtil.dpToPxInt(90)
            param.width = if (isPortrait) context.resources.displayMetrics.widthPixels else (context.resources.displayMetrics.widthPixels * 0.78).toInt()
            views.bottomDisclaimerText.layoutParams = param
        }
    }

    /**
     * Requires the context to be an Activity. After the platform login reports back, an upgrade
     * check runs and checkSuccess is ignored. When an upgrade exists, the popup waits for the
     * upgrade dialog to be dismissed; otherwise it shows at once.
     */
    private fun startGameWithLogin() {
        val activity = context as? Activity ?: return
        val callback = object : BooleanCallback {
            override fun onResult(isLogin: Boolean?) {
                upgradeManager.checkUpgrade(activity, false, object : UpgradeDialogManager.UpgradeResultListener {
                    override fun onUpgradeResult(checkSuccess: Boolean, hasUpgrade: Boolean) {
                        if (hasUpgrade) {
                            upgradeManager.onDismissCallback = { showAppointmentPopup(this@MiniQuickView, activity, isLogin) }
                        } else {
                            showAppointmentPopup(this@MiniQuickView, activity, isLogin)
                        }
                    }
                })
            }
        }
        ServiceLocator.get(PlatformContract::class.java).login(activity, LoginFlow.LoginCallbackWrapper(LoginResultCallback(callback)))
    }

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // A layout taller than it is wide is portrait; a square one counts as landscape. For
        // example, 1080x2340 is portrait.
        val mode = if (bottom - top > right - left) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE
        if (layoutMode != mode) {
            layoutMode = mode
            applyOrientationLayout(mode)
        }
    }

    companion object {
        /**
         * Each disclaimer is shown in bold (StyleSpan(1) is Typeface.BOLD) only when it is
         * non-empty; otherwise it is hidden with empty text. The login text sits 75dp above the
         * bottom when a bottom disclaimer exists and 32dp otherwise.
         */
        fun updateDisclaimer(quickView: MiniQuickView, disclaimerInfo: DisclaimerInfo) {
            val hasTop = !disclaimerInfo.topDisclaimer.isNullOrEmpty()
            val hasBottom = !disclaimerInfo.bottomDisclaimer.isNullOrEmpty()
            val views = quickView.views
            if (views != null) {
                views.topDisclaimerText.setVisible(hasTop)
                views.topDisclaimerText.text = if (hasTop) SpannableStringBuilder().apply { append(disclaimerInfo.topDisclaimer, StyleSpan(1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE) } else ""
                views.bottomDisclaimerText.setVisible(hasBottom)
                views.bottomDisclaimerText.text = if (hasBottom) SpannableStringBuilder().apply { append(disclaimerInfo.bottomDisclaimer, StyleSpan(1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE) } else ""
                val params = views.miniGoLoginText.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = GamingUtil.dpToPxInt(if (hasBottom) 75 else 32)
                views.miniGoLoginText.layoutParams = params
            }
        }

        fun updateLoginEntry(quickView: MiniQuickView, visible: Boolean) {
            quickView.setLoginEntryVisible(visible)
        }

        fun startGameFromView(quickView: MiniQuickView) {
            quickView.startGameWithLogin()
        }

        fun showAppointmentPopup(quickView: MiniQuickView, ac: Activity, isLogin: Boolean?) {
            // The popup needs isLogin to be exactly true and the switch to equal 1. For example,
            // isLogin null or a missing switch goes straight to the web view below.
            val showPopup = (isLogin == true) && MiniV1Config.INSTANCE.getIntegerOrNull("mini", "appointment_popup_sw").let { it != null && it == 1 }
            if (showPopup) {
                val wording = MiniV1Config.INSTANCE.getRawString("mini", "appointment_popup_wording")
                val officialUrl = MiniV1Config.INSTANCE.getRegisterLimitLink()
                if (!wording.isNullOrBlank() && !officialUrl.isNullOrBlank() && !quickView.appointmentPopupShown) {
                    // The flag is set before the dialog shows, so later calls fall through to the
                    // web view even while this dialog is still open.
                    quickView.appointmentPopupShown = true
                    val dialog = CommonDialog2(ac)
                    dialog.setTitleText(R.string.general_please_appoint_game_first)
                    dialog.message = wording
                    dialog.setPositiveButton(R.string.general_goto_official_website, View.OnClickListener { v ->
                        ARouter.getInstance().build("/link/WebViewActivity").withString("URL", officialUrl).navigation(v.context)
                    })
                    dialog.setNegativeButton(R.string.common_cancel, View.OnClickListener {
                        ServiceLocator.get(PaymentContract::class.java).openWebView(ac, "qrsj_mini_cn_1", "pc", "game_detail_ui")
                        (AppContextHolder.getReporter() as ReporterImpl).report(ReportLevel.NORMAL, "mini_aboard_play", null)
                    })
                    dialog.cancelableOnBack = false
                    dialog.setCanceledOnTouchOutside(false)
                    // Stored so the appointment web view destroy event can dismiss this dialog.
                    quickView.appointmentDialog = dialog
                    dialog.show()
                    return
                }
            }
            // This is the fallback whenever the popup conditions fail or the popup was already
            // shown.
            ServiceLocator.get(PaymentContract::class.java).openWebView(ac, "qrsj_mini_cn_1", "pc", "game_detail_ui")
            (AppContextHolder.getReporter() as ReporterImpl).report(ReportLevel.NORMAL, "mini_aboard_play", null)
        }
    }

    /**
     * Does nothing when the view is detached or the platform supports login. A hidden entry uses
     * INVISIBLE, so it keeps its layout space. When shown, the text reads start or login depending
     * on whether the user is logged in.
     */
    fun setLoginEntryVisible(visible: Boolean) {
        val loginText = views?.miniGoLoginText ?: return
        if (!ViewCompat.isAttachedToWindow(loginText)) return
        if (ServiceLocator.get(PlatformContract::class.java).isLoginSupported()) return
        views?.miniGoLoginText?.let { goLoginText ->
            goLoginText.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            if (visible) {
                goLoginText.setText(if (AccountPrefUtil.getInstance().isLogin()) R.string.mini_click_to_start else R.string.mini_click_to_login)
            }
        }
    }

}
