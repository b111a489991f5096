/*
 * Hosts the home screen as fragments, puts a row of two top toasts and a full-screen loading view
 * over the window content, and passes each lifecycle callback to an optional helper delegate.
 * Event-bus handlers registered in onCreate swap the shown fragment when a game starts, toggle the
 * loading view and build highlighted pay toasts. The lateinit views are created before the bus
 * registration in onCreate, so the handlers find them ready. A process-wide flag in
 * DetectHomeKeyUtil is shared with other instances, and isDuplicateLaunch decides whether
 * onDestroy may unregister the receiver and clear that flag.
 */
package com.netease.android.cloudgame.activity

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloud.push.data.ResponseMicroGuidedPayToast
import com.netease.android.cloudgame.application.CGApp
import app.plugin.ServiceLocator
import app.core.common.AccountPrefUtil
import d.a.a.a.b.home.ui.BaseActivity
import ui.popup.config.ModalFlag
import ui.popup.config.PopupConfig
import ui.base.fragment.BaseMiniFragment
import ui.contract.PaymentContract
import ui.contract.ActivityHelper
import ui.contract.PlatformContract
import ui.contract.DialogContract
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import app.event.EventBusHolder
import app.event.EventBusImpl
import app.event.Subscribe
import com.netease.android.cloudgame.gaming.MobileActivity
import gaming.mobile.MobileFragment
import com.netease.android.cloudgame.gaming.core.event.StartGameEvent
import d.a.a.a.a.pip.PipServiceImpl
import com.netease.android.cloudgame.home.HomeFragment
import com.netease.android.cloudgame.libapp.R
import com.netease.android.cloudgame.lifecycle.FragmentLifecycleLogger
import app.log.Logger
import com.netease.android.cloudgame.monitor.DetectHomeKeyUtil
import com.netease.android.cloudgame.pc.RuntimeActivity
import com.netease.android.cloudgame.plugin.export.data.TicketResponse
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl
import com.netease.android.cloudgame.plugin.export.interfaces.PatchUtil
import app.context.AppContextHolder
import com.netease.android.cloudgame.runtime.RuntimeFragment
import com.netease.android.cloudgame.utils.*
import app.mini.ui.MiniTopToast
import com.netease.android.cloudgame.view.loading.LoadingView
import com.netease.android.cloudgame.widget.MarginImageSpan
import com.netease.android.cloudgame.widget.ScreenUtils
import app.mini.game.core.dialog.DialogInfo

import gaming.util.GamingUtil
import gaming.util.l

class HomeActivity : BaseActivity() {
    /**
     * Stays null when onCreate decides not to create a helper, and then every forwarded callback
     * below does nothing.
     */
    var homeDelegate: ActivityHelper? = null
    /**
     * Holds toasts whose durationMillis equals Int.MAX_VALUE, which stay on screen, while
     * mAnimDisappearTopToastView holds the timed ones.
     */
    lateinit var mNotDisappearTopToastView: MiniTopToast
    lateinit var mAnimDisappearTopToastView: MiniTopToast
    /**
     * Covers the whole content area and is clickable, so while it is shown it takes the touches
     * meant for the views under it.
     */
    lateinit var mLoadingView: LoadingView
    /**
     * Set only when onCreate returns early; it stops onDestroy from touching the home-key receiver
     * that another instance registered.
     */
    private var isDuplicateLaunch = false

    companion object {
        private const val TAG = "HomeActivity"
    }

    override fun onConfigurationChanged(config: Configuration) {
        Logger.info(TAG, "onConfigurationChanged, $config")
        super.onConfigurationChanged(config)
        homeDelegate?.onConfigurationChanged(config)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PatchUtil.isPatchFunctionDisabled()

        // a launcher start on top of an existing task only closes this duplicate instance
        if (!isTaskRoot) {
            val intent = intent
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                isDuplicateLaunch = true
                finish()
                return
            }
        }
        l.q0(this)
        ScreenUtils.setImmersive(this, false)

        // The toast row is added to the content root after the activity's own layout, so it is
        // drawn above that layout at full width and wrapped height.
        val contentView = findViewById<ViewGroup>(android.R.id.content)!!
        // Both toasts start hidden and become visible only through showToast.
        mNotDisappearTopToastView = MiniTopToast(this).also { hide(it) }
        mAnimDisappearTopToastView = MiniTopToast(this).also { hide(it) }
        LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(mNotDisappearTopToastView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(mAnimDisappearTopToastView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }.also {
            contentView.addView(
                it,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // The loading view is added after the toast row, so when shown it also covers the toasts.
        val content = findViewById<ViewGroup>(android.R.id.content)!!
        mLoadingView = LoadingView(this).also {
            it.isClickable = true
            // The text is set only here; the ModalFlag handler changes visibility alone.
            it.setLoadingText(stringOf(R.string.general_login_loading_txt_info))
            hide(it)
        }
        content.addView(mLoadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The second argument makes the logger also receive callbacks from nested child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentLifecycleLogger(), true)

        // A helper is always made when the platform supports login. Otherwise one is made only for
        // a logged-in account or a login impl other than M_PAY, so an unsupported platform with no
        // login and M_PAY gets none.
        val createDelegate = if (ServiceLocator.get(PlatformContract::class.java).isLoginSupported()) {
            true
        } else {
            val accountPref = AccountPrefUtil.getInstance()
            accountPref.isLoggedIn() || ServiceLocator.get(PlatformContract::class.java).getLoginImpl() != LoginImpl.M_PAY
        }
        if (createDelegate) {
            homeDelegate = ServiceLocator.get(PlatformContract::class.java).createLifecycleHelper(this)
        }
        showFragment(HomeFragment())
        (EventBusHolder.instance as EventBusImpl).register(this)

        // The flag guards against registering twice across instances, and the receiver lives on
        // the application context, so it outlasts this activity until onDestroy removes it.
        if (!DetectHomeKeyUtil.registered) {
            DetectHomeKeyUtil.registered = true
            CGApp.getContext().registerReceiver(
                DetectHomeKeyUtil.receiver,
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            )
        }

        screenAdapter = PipServiceImpl()
    }

    override fun onDestroy() {
        (EventBusHolder.instance as EventBusImpl).unregister(this)
        homeDelegate?.release()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that exception is logged so destroy can go on.
        if (!isDuplicateLaunch && DetectHomeKeyUtil.registered) {
            try {
                CGApp.getContext().unregisterReceiver(DetectHomeKeyUtil.receiver)
            } catch (e: Exception) {
                Logger.error("DetectHomeKeyUtil", e)
            }
        }
        // Clearing the flag lets the next HomeActivity register the receiver again.
        if (!isDuplicateLaunch) DetectHomeKeyUtil.registered = false
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        homeDelegate?.onNewIntent(intent)

        // Only an intent carrying a TicketResponse under "ticket" opens the web view; any other
        // extra or a missing one is ignored.
        val ticket = intent?.getSerializableExtra("ticket") as? TicketResponse
        if (ticket != null) {
            // run after HomeActivity resume twice
            contentLayout?.post {
                Logger.info(TAG, "run after HomeActivity resume twice")
                ServiceLocator.get(PaymentContract::class.java)
                        .openWebView(this, "qrsj_mini_cn_1", "pc", "queue_dialog")
            }
        }
    }

    /**
     * Results go to the delegate first, then only to fragments that are BaseMiniFragment and currently
     * visible.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        homeDelegate?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val children = supportFragmentManager.fragments
        if (children.isEmpty()) {
            return
        }
        // Fragments that are hidden or not BaseMiniFragment are skipped and never see the result.
        children.forEach {
            if (it is BaseMiniFragment && it.isVisible) {
                it.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The helper receives the bundle being saved, so it can add its own entries to it.
        homeDelegate?.restoreState(outState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Logger.info(TAG, "onWindowFocusChanged, $hasFocus")
        super.onWindowFocusChanged(hasFocus)
        this.hasFocus = hasFocus
        homeDelegate?.onWindowFocusChanged(hasFocus)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        homeDelegate?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The helper is told after the default back handling, even when super has already finished
        // the activity.
        super.onBackPressed()
        homeDelegate?.onKeyBack()
    }

    override fun onPause() {
        super.onPause()
        homeDelegate?.onPause()
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart maps to onEnter and onStop to onExit, so the first start of the activity sends
        // no onEnter.
        homeDelegate?.onEnter()
    }

    override fun onResume() {
        super.onResume()
        homeDelegate?.onResume()
    }

    override fun onStart() {
        super.onStart()
        homeDelegate?.onStart()
    }

    override fun onStop() {
        super.onStop()
        homeDelegate?.onExit()
    }

    @Subscribe("real start game")
    fun on(event: StartGameEvent) {
        // A non-empty tag wins and is routed with all intent extras; the class-name branches copy
        // only the "request" extra. handled is set before the fragment is built, so it stays true
        // even when the route yields nothing or a fragment that is not a BaseMiniFragment, and
        // then the method returns without changing the screen.
        val fragment = when {
            !TextUtils.isEmpty(event.tag) -> {
                event.handled = true
                ARouter.getInstance().build(event.tag).with(event.mIntent.extras).navigation()
                        as? BaseMiniFragment
            }

            MobileActivity::class.java.name == event.mIntent.component?.className -> {
                event.handled = true
                MobileFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("request", event.mIntent.getSerializableExtra("request"))
                    }
                }
            }

            RuntimeActivity::class.java.name == event.mIntent.component?.className -> {
                event.handled = true
                if ("pc" != "pc") {
                    null
                } else {
                    RuntimeFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("request", event.mIntent.getSerializableExtra("request"))
                        }
                    }
                }
            }

            else -> null
        } ?: return
        showFragment(fragment)
    }

    @Subscribe("mini show loading")
    fun on(event: ModalFlag) {
        if (event.modal) {
            show(mLoadingView)
        } else {
            hide(mLoadingView)
        }
    }

    @Subscribe("mini top toast")
    fun on(event: PopupConfig) {
        // Only Int.MAX_VALUE itself counts as permanent; for example, 5000 goes to the animated
        // toast.
        if (event.durationMillis < Int.MAX_VALUE) {
            // disappear after duration time
            mAnimDisappearTopToastView.showToast(event)
        } else {
            // not disappear
            mNotDisappearTopToastView.showToast(event)
        }
    }

    @Subscribe("mini pay toast")
    fun on(event: ResponseMicroGuidedPayToast) {
        // On API 26 and later, pay toasts are dropped while the activity is in picture-in-picture
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode) {
            return
        }
        val highlightTxt = mutableListOf<String>()
        // Splits on both the ASCII and the full-width comma and drops blank pieces without
        // trimming the rest, so "VIP, ,free" gives "VIP" and "free".
        event.highLightText?.split(',', '，')?.forEach {
            if (!it.isBlank()) {
                highlightTxt.add(it)
            }
        }
        // Guided type 2 uses the permanent toast view, which matches the Int.MAX_VALUE duration it
        // gets further down.
        val topToast = if (event.guidedType == 2) mNotDisappearTopToastView else mAnimDisappearTopToastView
        // click event to show event
        val reportEvents = when (event.guidedType) {
            // Each pair holds the click event first and the show event second; any other type
            // yields null, and nothing is reported.
            1 -> "click_free_guided_pay_toast_btn" to "show_free_guided_pay_toast"
            2 -> "click_member_guided_pay_toast_btn" to "show_member_guided_pay_toast"
            3 -> "click_viptime_guided_pay_toast_btn" to "show_viptime_guided_pay_toast"
            else -> null
        }
        val content = GamingUtil.highlightAll(event.msg, *highlightTxt.toTypedArray())
        var buttonText: String? = null
        val btnText = event.btnText
        if (!btnText.isNullOrBlank()) {
            // The button text goes on a new line in portrait and after four spaces otherwise;
            // start marks where it begins, after that separator.
            val btnState = content.append(if (isPortrait(this)) "\n" else "    ")
            // Both spans run from start to the current end, so they cover the button text and the
            // discount; for "Pay" plus "-50%", that is seven characters.
            val spans = arrayOf(ForegroundColorSpan(colorOf(R.color.default_highlight_color)), StyleSpan(Typeface.BOLD))
            val start = btnState.length
            btnState.append(event.btnText)
            val discountText = event.discountText
            if (!discountText.isNullOrBlank()) btnState.append(event.discountText)
            // This becomes the toast's button text and is null without a button, which the
            // PopupConfig call turns into an empty string.
            buttonText = event.btnText + discountText.orEmpty()
            spans.forEach {
                btnState.setSpan(it, start, btnState.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            val btnDrawable = drawableOf(R.drawable.mini_top_toast_enter_blue).apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
            // The arrow image is left out only for guided type 2 in landscape.
            if (!isLandscape(this) || event.guidedType != 2) {
                val btnDrawableTag = MarginImageSpan(
                        btnDrawable,
                        dpToPx(2),
                        dpToPx(2),
                        dpToPx(-1)
                )
                val drawableTagIndex = content.length
                // The image span covers the "<img>" characters, so the drawable is drawn where
                // they would be.
                content.append("<img>")
                content.setSpan(btnDrawableTag, drawableTagIndex, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        val behavior = object : DialogInfo.ButtonClickListener {
            override fun onClick(view: View?) {
                reportEvents?.first?.let { (AppContextHolder.getReporter() as ReporterImpl).report(it) }
                // payType 0 and 1 pass through unchanged; every other value becomes -1.
                GamingUtil.performWithDefaults(ServiceLocator.get(DialogContract::class.java), this@HomeActivity, null, null, null, when (event.payType) {
                    0 -> 0
                    1 -> 1
                    else -> -1
                }, 14, null)
            }
        }
        // defaults (mask 74): 5000 ms, auto-dismiss, no click listener
        val toast = PopupConfig(content, 0, buttonText ?: "", false, 2, behavior, null, event, 74).apply {
            // This overrides the default duration, so the toast stays until it is dismissed.
            if (event.guidedType == 2) {
                durationMillis = Int.MAX_VALUE
            }
        }
        // The show event is reported before the toast appears and only for guided types 1 to 3.
        reportEvents?.second?.let { (AppContextHolder.getReporter() as ReporterImpl).report(it) }
        topToast.showToast(toast)
    }

}
