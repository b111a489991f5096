/*
 * Hosts a mobile cloud-gaming session. onCreateView starts the MobileRunningContext presenter from
 * a serialized RuntimeRequest, builds the RtcClient render view, attaches it to the presenter and
 * asks GameInfoCallback to enable shake or clipboard features. onViewCreated then sends
 * account-dependent requests: a login-toast config fetch, a gift pack fetch and a multi-box
 * removal. Both the lifecycle callbacks and the bus events route to resumeGaming and stopGaming.
 * Back presses and hiding are posted to the menu on the main event bus. The fragment joins that
 * bus in onCreate and leaves it in onDestroy.
 */
package gaming.mobile

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import app.network.ApiPaths
import app.event.EventBusHolder
import app.event.EventBusImpl
import app.event.Subscribe
import app.log.Logger
import app.core.result.AppContextHolder
import core.kit.shared.app.util.ReleaseUtil
import app.gaming.menu.MobileMenuHandler2
import app.gaming.menu.MobileMenuView
import app.gaming.netstats.ClipboardListener
import app.gaming.netstats.CommandHelper
import app.gaming.netstats.GamingContext
import app.gaming.netstats.GamingContextProvider
import app.gaming.netstats.GamingFlags
import app.gaming.netstats.MobileRunningContext
import app.mibetix.MiniLocalStore
import app.mibetix.MiniV1Config
import app.mibetix.UserCenterViewStore
import app.plugin.ServiceLocator
import app.core.common.AccountPrefUtil
import d.a.a.a.b.home.ui.BaseActivity
import app.plugin.base.activity.FragmentCallbacks
import core.kit.shared.app.service.mini.data.DisclaimerInfo
import ui.base.fragment.BaseMiniFragment
import ui.popup.config.PopupConfig
import ui.contract.AccountContract
import ui.contract.GiftPackContract
import ui.contract.PlatformContract
import app.rtc.client.RtcClient
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.core.CGRtcConfig
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.core.ShakeHandler
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GiftPackInfo
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.plugin.gift.dialog.GameGiftAcquireSuccessDialog
import com.netease.android.cloudgame.utils.MiniUtils
import com.netease.android.cloudgame.utils.formatString
import com.netease.android.cloudgame.utils.toIntSafely
import gaming.mobile.event.FragmentResumeEvent
import gaming.mobile.event.FragmentStopEvent
import app.gaming.session.InputMapper
import gaming.mobile.registry.ComponentRegistry
import gaming.model.MultiBoxStore
import java.util.Date

class MobileFragment : BaseMiniFragment(), FragmentCallbacks, GamingContextProvider,
	GamingContext.SessionProvider {
	/**
	 * Null until onCreateView creates it, so every use before then goes through a null check.
	 */
	var gameView: RtcClient? = null
	val presenter: GamingContext = MobileRunningContext()
	/**
	 * Receives key events only from non-virtual keyboard devices (see handleKeyEvent).
	 */
	val keyHandler: ComponentRegistry = ComponentRegistry()
	var rootView: View? = null
	/**
	 * -1 matches no Configuration orientation, so the first onOrientationChanged call always
	 * applies a render mode.
	 */
	var orientation = -1
	/**
	 * Set asynchronously by GameInfoCallback; stays null when the game has shaking disabled.
	 */
	var shakeHandler: ShakeHandler? = null
	/**
	 * Set by GameInfoCallback; onDestroyView uses it to remove the bus, clipboard and handler
	 * registrations.
	 */
	var clipboardWatcher: ClipboardListener? = null
	/**
	 * Records that a BACK key went down here, so a lone ACTION_UP posts nothing.
	 */
	var backPressed = false

	public override fun getPageName(): String {
		return "com.netease.android.cloudgame.gaming.MobileFragment"
	}

	public override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		Logger.info("MobileFragment", "onCreateView")
		// A failing getSerializable is logged and treated like a missing request.
		var request: Any? = null
		try {
			request = if (arguments == null) null else requireArguments().getSerializable("request")
		} catch (e: Exception) {
			Logger.logException(e)
		}
		// A missing, mistyped or rejected request finishes the activity, but inflation below still
		// runs so a view is returned.
		if (request !is RuntimeRequest || !presenter.start(request)) {
			miniActivity.finish()
		}

		rootView = inflater.inflate(R.layout.gaming_mobile_activity, container, false)
		// Shared session flags are reset so state from an earlier session does not carry over.
		MiniLocalStore.localFlagExtra = false
		GamingFlags.active = false
		MultiBoxStore.guideShown = false
		// Keeps the screen on during play; onDestroyView clears the flag.
		miniActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		miniActivity.volumeControlStream = AudioManager.STREAM_MUSIC
		gameView = RtcClient()
		// The RTC config is applied before the render view is created and before its layout
		// listener is attached.
		CGRtcConfig.instance.configRtc()

		val rtcView =
			gameView!!.createRenderView(miniActivity, rootView!!.findViewById<ConstraintLayout>(R.id.root_view)!!)
		CGRtcConfig.instance.attachLayoutListener(rtcView)
		// After this the presenter and getSession both refer to the same RtcClient.
		presenter.attachSession(gameView!!)
		rootView!!.findViewById<ViewGroup>(R.id.root_view)!!.addView(MobileMenuView(miniActivity).apply { id = R.id.gaming_mobile_view_menu_host },
			ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
		(presenter.getSessionInfo() as InputMapper).host = this
		// The response arrives later through GameInfoCallback, which may fill shakeHandler and
		// clipboardWatcher.
		val gameInfoCallback = GameInfoCallback(this, ApiPaths.build("/api/v2/games/%s", "qrsj_mini_cn_1"))
		SimpleHttp.instance.enqueue(gameInfoCallback)
		// Applies the current orientation once at creation; later changes come through
		// onConfigurationChanged.
		if (context != null) {
			onOrientationChanged(context!!.getResources().getConfiguration().orientation)
		}
		return rootView!!
	}

	public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		Logger.info("MobileFragment", "onViewCreated")
		super.onViewCreated(view, savedInstanceState)
		// Free-model builds skip the login toast logic entirely; the gift pack and multi-box
		// requests below still run.
		if (!MiniV1Config.INSTANCE.isFreeModel) {
			val token = ServiceLocator.getService(
				AccountContract::class.java
			).token
			val isLogin = ServiceLocator.getService(
				AccountContract::class.java
			).isLoggedIn
			val userId = ServiceLocator.getService(
				AccountContract::class.java
			).userId
			val expireTime = ServiceLocator.getService(
				AccountContract::class.java
			).expireTime
			val freeTimeLeft = ServiceLocator.getService(
				AccountContract::class.java
			).readKeyInt(AccountKey.MOBILE_FREE_TIME_LEFT, 0)
			// The login toast is only considered when the account has a token and user id, is
			// logged in and has free time left.
			if (token != null && userId != null && isLogin && freeTimeLeft > 0) {
				val leftTimeStr = ReleaseUtil.formatTimeCount(
					freeTimeLeft.toLong(),
					R.array.time_count_format_array
				)

				// Per-token flag that defaults to true until the first visit writes false.
				val firstLoginFlag =
					UserCenterViewStore.getBoolean("SP_MINI_FIRST_LOGIN$token", true)
				val createTime = ServiceLocator.getService(
					AccountContract::class.java
				).readKeyString(AccountKey.CREATE_TIME)?.toLongOrNull() ?: 0L
				// CREATE_TIME is read as seconds and scaled to milliseconds; a missing or
				// unparseable value becomes 0, which is not today, so isFirstLogin is false.
				val isFirstLogin = firstLoginFlag && ReleaseUtil.isToday(createTime * 1000L)
				val lastLoginDate =
					UserCenterViewStore.getString("SP_MINI_LAST_LOGIN_DATE$token", "")
				val today: String =
					ReleaseUtil.dateFormat.format(Date(System.currentTimeMillis()))
				// True when the stored last-login date differs from today's formatted date,
				// including the empty default on a first run, so it holds on the first open of
				// each day.
				val isToday = lastLoginDate != today
				val isChange = isToday

				// Both stored values are written before the request is sent, so a failed request
				// is not retried later the same day.
				if (firstLoginFlag) {
					UserCenterViewStore.putBoolean("SP_MINI_FIRST_LOGIN$token", false)
				}
				if (isChange) {
					UserCenterViewStore.putString("SP_MINI_LAST_LOGIN_DATE$token", today)
				}
				// The config is only fetched when a toast could possibly be shown.
				if (isFirstLogin || isChange) {
					val request = ListGameRequest(this,
						ApiPaths.build("/api/v1/micro_configs"))
					request.params.put(
						"game_id", ServiceLocator.getService(
							PlatformContract::class.java
						).getConfigValue(ConfigKey.GAME_ID)
					)
					request.params.put(
						"app_channel", ServiceLocator.getService(
							PlatformContract::class.java
						).getConfigValue(ConfigKey.APP_CHANNEL)
					)
					request.params.put("app_key", MiniUtils.getGameApkMd5())
					// The callback captures the values computed above, not values read when the
					// response arrives.
					request.successListener =
						SimpleHttp.SuccessListener<DisclaimerInfo> { info ->
							showLoginToast(
								isFirstLogin,
								leftTimeStr,
								isChange,
								expireTime,
								info
							)
						}
					request.errorListener = SimpleHttp.ErrorListener { errorCode, errorMsg ->
						Logger.error(
							"MobileFragment",
							errorMsg
						)
					}
					SimpleHttp.instance.enqueue(request)
				}
			}
		}
		// The gift pack fetch runs on every view creation, independent of the free-model check.
		ServiceLocator.getService(
			GiftPackContract::class.java
		).fetchGiftPack(
			this::onGiftPackFetched,
			{ code, msg ->
				Logger.error(
					"MobileFragment",
					"get auto acquire gift fail, errorCode: $code, errorMsg: $msg"
				)
			})
		// Requests operate_type 2 for the fixed game code; on success the current token's entry is
		// removed from MultiBoxStore.
		val request = BasicGameRequest(this, ApiPaths.build("/api/v2/game-multiboxing"))
		request.params.put("operate_type", 2)
		request.params.put("game_code", "qrsj_mini_cn_1")
		request.successListener = SimpleHttp.SuccessListener<SimpleHttp.Response> {
			val token = ServiceLocator.getService(
				AccountContract::class.java
			).token
			// An empty token or a detached fragment leaves MultiBoxStore untouched.
			if (TextUtils.isEmpty(token) || context == null) {
				return@SuccessListener
			}
			MultiBoxStore.removeUser(context!!, token)
		}
		// Failures of the multi-box request are silently ignored.
		request.errorListener = SimpleHttp.ErrorListener { _, _ -> }
		SimpleHttp.instance.enqueue(request)
	}

	override fun getSession(): RtcClient? {
		return gameView
	}

	/**
	 * Runs from both onResume and FragmentResumeEvent, so it can run twice for one resume.
	 */
	fun resumeGaming() {
		Logger.info("MobileFragment", "onResume")
		if (gameView != null) {
			gameView!!.resumeAudio()
		}
		presenter.pause()
		shakeHandler?.startListening()
	}

	/**
	 * Runs from both onStop and FragmentStopEvent.
	 */
	fun stopGaming() {
		Logger.info("MobileFragment", "onStop")
		if (gameView != null) {
			gameView!!.pauseAudio()
		}
		val shakeHandler = this.shakeHandler
		if (shakeHandler != null) {
			// Unregisters the sensor listener directly and clears the registered flag together
			// with it, so the shake state stays consistent.
			shakeHandler.sensorManager?.unregisterListener(shakeHandler)
			shakeHandler.registered = false
		}
		// Hands release to the presenter on a delay instead of releasing immediately; the
		// immediate release happens in onDestroy.
		presenter.scheduleRelease(15000)
	}

	public override fun onSaveInstanceState(savedInstanceState: Bundle) {
		Logger.info("MobileFragment", "onSaveInstanceState")
		super.onSaveInstanceState(savedInstanceState)
	}

	public override fun onDestroy() {
		Logger.info("MobileFragment", "onDestroy")
		// Releases the presenter, detaches the shake sensor and leaves the event bus that onCreate
		// joined.
		presenter.release()
		shakeHandler?.sensorManager?.unregisterListener(shakeHandler)
		shakeHandler?.sensorManager = null
		(EventBusHolder.eventBus as EventBusImpl).unregister(this)
		super.onDestroy()
	}

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		(EventBusHolder.eventBus as EventBusImpl).register(this)
	}

	/**
	 * Always returns true and lets the menu react to the posted BackPressEvent instead.
	 */
	override fun interceptBackPress(): Boolean {
		(EventBusHolder.eventBus as EventBusImpl).post(MobileMenuHandler2.BackPressEvent())
		return true
	}

	public override fun onDestroyView() {
		miniActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		// Undoes each registration GameInfoCallback made and removes any pending checkRunnable
		// from the main handler.
		if (clipboardWatcher != null) {
			(EventBusHolder.secondaryEventBus as EventBusImpl).unregister(clipboardWatcher!!)
			(EventBusHolder.eventBus as EventBusImpl).unregister(clipboardWatcher!!)
			(CGApp.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).removePrimaryClipChangedListener(
				clipboardWatcher!!.clipListener
			)
			CGApp.getMainHandler().removeCallbacks(clipboardWatcher!!.checkRunnable)
		}
		super.onDestroyView()
	}

	public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		handleActivityResult(requestCode, resultCode, data)
	}

	override fun onShow() {
		// The presenter's pauseIdle is also called on touch release and cancel in
		// handleTouchEvent.
		presenter.pauseIdle()
	}

	override fun onHide() {
		(EventBusHolder.eventBus as EventBusImpl).post(MobileMenuHandler2.UserLeaveEvent())
	}

	@Subscribe("mobile fragment resume")
	fun on(event: FragmentResumeEvent?) {
		resumeGaming()
	}

	public override fun onResume() {
		resumeGaming()
		super.onResume()
	}

	@Subscribe("mobile fragment stop")
	fun on(event: FragmentStopEvent?) {
		stopGaming()
	}

	public override fun onStop() {
		stopGaming()
		super.onStop()
	}

	public override fun onPause() {
		Logger.info("MobileFragment", "onPause")
		super.onPause()
	}

	public override fun onConfigurationChanged(newConfig: Configuration) {
		Logger.debug("MobileFragment", "onConfigurationChanged, $newConfig")
		super.onConfigurationChanged(newConfig)
		onOrientationChanged(newConfig.orientation)
	}

	/**
	 * Example: from -1, LANDSCAPE sets portrait rendering false and updates the video ratio. A
	 * repeated LANDSCAPE does nothing. Other values are stored without any render change.
	 */
	fun onOrientationChanged(orientation: Int) {
		if (activity is BaseActivity) {
			val screenAdapter = (activity as BaseActivity).screenAdapter
			// On a BaseActivity whose screen adapter reports a notch screen, no orientation is
			// applied or stored.
			if (screenAdapter != null && screenAdapter.isNotchScreen(activity as BaseActivity)) {
				Logger.debug("MobileFragment", "onConfigurationChanged BaseActivity in pip")
				return
			}
		}
		if (this.orientation != orientation) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (gameView != null) {
					gameView!!.setRenderPortrait(false)
					gameView!!.updateVideoRatio()
				}
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (gameView != null) {
					gameView!!.setRenderPortrait(true)
					gameView!!.updateVideoRatio()
				}
			}
            this.orientation = orientation
        }
    }

    /**
     * Other keys are handled only when they come from a physical keyboard, and the result is
     * whatever keyHandler returns.
     */
    override fun handleKeyEvent(event: KeyEvent?): Boolean {
        // The back key is always consumed; the menu event is posted once on release
        return if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                backPressed = true
            } else if (event.action == KeyEvent.ACTION_UP) {
                if (backPressed) {
                    backPressed = false
                    (EventBusHolder.eventBus as EventBusImpl).post(MobileMenuHandler2.BackPressEvent())
                }
            }
            true
        } else if (event != null && !CommandHelper.isVirtualDevice(event.device)
            && CommandHelper.isKeyboardDevice(event.device)
        ) {
            keyHandler.dispatchKeyEvent(presenter, event)
        } else false
    }

    /**
     * The result goes to the base class, to AppContextHolder and, once a session exists, to its
     * InputMapper.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppContextHolder.instance.onActivityResult(requestCode, resultCode, data)
        if (presenter.getSessionInfo() != null) {
            (presenter.getSessionInfo() as InputMapper).onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * ev must be non-null. Returning false leaves the touch unconsumed.
     */
    override fun handleTouchEvent(ev: MotionEvent?): Boolean {
        if (ev!!.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            presenter.pauseIdle()
        }
        super.handleTouchEvent(ev)
        return false
    }

    /**
     * Exposes the presenter for GamingContextProvider.
     */
    override fun get(): GamingContext {
        return presenter
    }

    fun onGiftPackFetched(info: GiftPackInfo) {
        // A pack without an id gets neither the read flag nor the dialog.
        if (TextUtils.isEmpty(info.giftPackId)) {
            return
        }
        if (context != null) {
            val currentContext = context!!
            val giftPackId = info.giftPackId
            val userId = AccountPrefUtil.getInstance().getUserId()
            if (giftPackId != null) {
                // Marks the welfare entry of this account as read
                val editor = currentContext.getSharedPreferences("welfare_read", Context.MODE_PRIVATE).edit()
                // The key combines the user id and pack id, so each account tracks each pack
                // separately.
                editor.putBoolean("KEY_MINI_WELFARE_HAS_READ_" + userId + "_" + giftPackId, true)
                editor.apply()
            }
        }
        // The dialog needs an attached activity; when detached, only the read flag is saved.
        if (activity == null) {
            return
        }
        GameGiftAcquireSuccessDialog(info, activity!!, null).show()
    }

    companion object {
        /**
         * Posts at most one toast. The new-user toast takes priority, and the daily toast is tried
         * only when that one was not posted.
         */
        @JvmStatic
        fun showLoginToast(
            isFirstLogin: Boolean,
            leftTimeStr: String,
            showTodayToast: Boolean,
            expireTime: Long?,
            info: DisclaimerInfo
        ) {
            var showed = false
            if (isFirstLogin) {
                var newUserToast = info.newUserToastTemplate
                // A null or empty server template falls back to the local string filled with the
                // free-time name and the remaining time.
                if (newUserToast == null || newUserToast.isEmpty()) {
                    newUserToast = formatString(
                        R.string.general_new_user_login_top_toast_txt, MibeTix.freeTimeName,
                        MibeTix.freeTimeName, leftTimeStr
                    )
                }
                val newUserCount = toIntSafely(info.newUserCount)
                // The new-user toast needs a positive newUserCount; otherwise the daily toast may
                // still be shown.
                if (newUserCount != null && newUserCount > 0) {
                    (EventBusHolder.eventBus as EventBusImpl).post(PopupConfig(newUserToast, Int.MAX_VALUE))
                    showed = true
                }
            }
            if (!showed && showTodayToast) {
                var todayToast = info.todayToastTemplate
                if (todayToast == null || todayToast.isEmpty()) {
                    todayToast = formatString(
                        R.string.general_today_login_top_toast_txt, MibeTix.freeTimeName,
                        MibeTix.freeTimeName, leftTimeStr
                    )
                }
                val todayCount = toIntSafely(info.dailyCount)
                val todayLimit = toIntSafely(info.dailyLimit)
                // Example: dailyCount 1 with dailyLimit 3 and a positive expireTime posts the
                // toast. Count 3 with limit 3 does not, and neither does a null or non-positive
                // value.
                if (todayCount != null && todayLimit != null && todayCount > 0 && todayLimit > 0 && todayCount < todayLimit && expireTime != null && expireTime > 0) {
                    (EventBusHolder.eventBus as EventBusImpl).post(PopupConfig(todayToast, Int.MAX_VALUE))
                }
            }
        }
    }
}
