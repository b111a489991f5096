/*
 * Drives one cloud-game start from the first pre-launch check to the runtime screen, and reports
 * each phase to status listeners. `start` chains per-game checks through `Deferred` objects:
 * cellular reminder, PC lock, remaining time, trial limit, conflicts with a running or queued
 * game, and quality choice. `startGame` then fetches user info, and either reconnects to a game
 * already running or calls `launch(params)`. That path fetches media servers, may run the ObreVo
 * speed test, runs bandwidth and latency detection, uploads a network report, requests a ticket
 * and starts the runtime activity. All of this shares the mutable state of the single
 * `LauncherRegistry`: servers, speed responses, `lastBps`, latency caches and `status`. Status
 * changes go through `updateStatus`, which animates progress with a `CountDownTimer`, and failures
 * go through `failWith`.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.format.DateUtils
import android.widget.Toast
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import app.context.AppContextHolder as AppContext
import app.mini.download.MiniDownloadData
import app.mini.download.DownloadSpeedLimit
import app.lib.core.common.gaming.launch.QualityHelper
import app.gaming.launch.BadNetworkState
import app.gaming.launch.BandwidthDetectCallback
import app.gaming.launch.ForwardingListener
import app.lib.core.common.gaming.launch.helper.GameCheckUtil
import app.gaming.launch.HighGamePowerRequest
import app.gaming.launch.HttpFailure
import app.gaming.launch.LaunchOpCallback
import app.gaming.launch.LaunchResultCallback
import app.gaming.launch.LaunchWithConfigAction
import app.gaming.launch.LauncherActivityClickListener
import app.gaming.launch.LauncherErrorCallback
import app.gaming.launch.LauncherStartAction
import app.gaming.launch.NetworkLatencyTester
import app.gaming.launch.OnGameClickListener
import app.gaming.launch.OnPushClickListener
import app.gaming.launch.PrestartPrefs
import app.gaming.launch.PushResponseHandler
import app.gaming.launch.ResponseCallbackWrapper
import app.gaming.launch.RunnableCancelListener
import app.gaming.launch.RunnableCancelListenerAlt
import app.gaming.launch.SpeedTestPrefs
import app.gaming.launch.TrialGameRemainRequest
import app.lib.core.common.gaming.state.TrialTimeResultCallback
import app.lib.core.common.gaming.state.TrialTimeTask
import app.gaming.queue.GameQueueResultDialog
import app.log.Logger
import app.lib.core.common.plugin.api.model.GameInfo
import app.lib.core.common.plugin.api.model.QueueParams
import app.lib.core.common.speed.SpeedTester
import app.lib.core.common.ui.dialog.MessageDialog
import app.lib.core.common.util.Deferred
import app.lib.core.common.util.ScreenUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.R as CommonUiR
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.MobileActivity
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.net.MediaServerResponse
import com.netease.android.cloudgame.gaming.net.ResolutionType
import com.netease.android.cloudgame.gaming.net.SpeedResponse
import com.netease.android.cloudgame.gaming.view.dialog.BadNetworkDownloadDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameBadNetworkDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameMobileNetworkRemindDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameOnlyCoinDialog
import com.netease.android.cloudgame.gaming.view.dialog.MiniDownloadDialog
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.R as PluginR
import com.netease.android.cloudgame.plugin.export.data.TicketResponse
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.firstNotEmpty
import com.netease.android.cloudgame.utils.formatString
import com.netease.android.cloudgame.utils.getColorRes
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.isActivityAlive
import com.netease.android.cloudgame.utils.isSameString
import com.netease.android.cloudgame.utils.setClickListener
import com.netease.android.cloudgame.utils.toBase64
import com.netease.android.cloudgame.utils.toKeyBytes
import ext.lib.core.util.common.CommonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import app.game.status.GamePlayingService
import app.gaming.launch.LaunchForwardCallback
import app.gaming.launch.LauncherCloseCallback
import app.gaming.launch.LauncherStopCallback
import app.gaming.launch.NetworkTestUtils
import app.gaming.launch.NullSafeErrorCallback
import app.cloud.game.core.gaming.status.GameStatusService
import app.mibetix.MiniV1Config
import app.network.ApiPaths
import app.network.NetworkMonitor2
import app.plugin.ServiceLocator
import app.plugin.account.AccountPref
import app.queue.DestroyTicketTipsRequest
import app.queue.DestroyTicketRequest
import app.queue.EnqueueRequest
import app.task.TaskExecutor
import android.view.LayoutInflater
import ui.contract.AccountContract
import ui.contract.DialogContract
import ui.contract.GameStatusContract
import ui.contract.PaymentContract
import ui.contract.PlatformContract
import ui.contract.SocketContract
import ui.contract.SpeedTestContract

/**
 * Public face of the launcher, through which callers queue, start and ask whether a start is
 * running. `instance` in the companion fixes the implementation to a single `LauncherRegistry`.
 */
abstract class GameLauncher {

    /**
     * Options for one launch attempt, changed while the attempt runs. `forceDetect` makes
     * bandwidth detection measure even when a cached speed result already supports gaming.
     * `retryOnUpdate` allows one automatic relaunch when the ticket request returns code 1250.
     * `useLowQuality` can be switched on by the bad-network tip so that the ticket asks for low
     * quality.
     */
    class LaunchParams(
        @JvmField var activity: Activity,
        @JvmField var gameCode: String,
        @JvmField var isMobile: Boolean,
        @JvmField var useLowQuality: Boolean,
        @JvmField var hasBluray: Boolean
    ) {
        /**
         * OR-ed with `networkChanged` in `runNetworkTests` and passed to `startBandwidthDetect` as
         * `force`. The retry paths and the "enter anyway" tip buttons also set it to true.
         */
        @JvmField var forceDetect = false
        /**
         * `handleTicketError` relaunches on code 1250 only while this is true, and the relaunch
         * gets a copy with it cleared. A second 1250 therefore ends in an ordinary failure instead
         * of a loop.
         */
        @JvmField var retryOnUpdate = true

        // 微联测速
        @JvmField var obreVoResult: SpeedTestContract.SpeedTestResult? = null

        // copies everything except the ObreVo result
        fun copy(): LaunchParams {
            // Retry paths call this and then change `forceDetect` and `retryOnUpdate` on the copy,
            // so the failed attempt's object keeps its own values.
            val ret = LaunchParams(activity, gameCode, isMobile, useLowQuality, hasBluray)
            ret.forceDetect = forceDetect
            ret.retryOnUpdate = retryOnUpdate
            return ret
        }
    }

    /**
     * Callback run when the user dismisses or cancels a failure dialog started by the launcher.
     */
    interface CancelCallback {
        fun onCancel()
    }

    /**
     * Indirection between a failure dialog and whoever reacts to its cancel. The dialog is wired
     * to the handle before any listener sees it, and a listener can attach `delegate` later
     * through `LauncherDetail.cancelHandle`. With no delegate set, `onCancel` does nothing.
     */
    open class CancelHandle : CancelCallback {
        @JvmField var delegate: CancelCallback? = null

        override fun onCancel() {
            // The delegate is read once into a local, so a delegate replaced during the call does
            // not affect this invocation.
            val callback = delegate
            callback?.onCancel()
        }
    }

    /**
     * Payload of a FAIL notification. `status` is the phase the failure happened in, as passed to
     * `failWith` (often the current status), while listeners receive FAIL as the event status.
     * `code` is -1 for local failures, or the server or business code otherwise.
     */
    class LauncherDetail(
        @JvmField val status: LauncherStatus,
        list: List<MediaServerResponse>?,
        response: SpeedResponse?,
        @JvmField val message: String?,
        @JvmField var code: Int
    ) {
        /**
         * Set only by `failWith`, and non-null when a dialog is still showing whose cancel the
         * listener may want to observe.
         */
        @JvmField var cancelHandle: CancelHandle? = null
    }

    companion object {
        /**
         * Created once when the companion class loads, and all launcher state lives on this
         * object.
         */
        @JvmField
        val instance: GameLauncher = LauncherRegistry()

        /**
         * Error code used by `onUserInfo` when the server reports that the same game is still
         * exiting.
         */
        @JvmField
        var defaultErrorCode = -2
    }

    /**
     * The order of the constants follows the progress bands in `updateStatus`: PENDING 0–10,
     * BANDWIDTH_DETECTING 10–50, LATENCY_DETECTING 50–70, PENDING_TICKET 70–99 and SUCCESS 100.
     * INIT, QUEUING and FAIL report 0.
     */
    enum class LauncherStatus {
        INIT,
        PENDING,
        BANDWIDTH_DETECTING,
        LATENCY_DETECTING,
        PENDING_TICKET,
        QUEUING,
        FAIL,
        SUCCESS,
    }

    interface LauncherStatusListener {
        /**
         * `progress` runs from 0 to 100. `detail` is non-null only on FAIL events that come
         * through `failWith`, and on status changes made directly it is null.
         */
        fun onStatusChanged(status: LauncherStatus, progress: Int, detail: LauncherDetail?)
    }

    /**
     * Sends an enqueue request for a region and remembers the calling activity for the push
     * response.
     */
    abstract fun startQueue(activity: Activity, gameCode: String, region: String, queueParams: QueueParams)

    /**
     * True while a start flow is in one of the active phases, or while `keepBusy` is set.
     */
    abstract fun isBusy(): Boolean

    abstract fun launch(activity: Activity, gameCode: String, from: String?, listener: Any?)

    /**
     * The single launcher implementation, which keeps all cached network results and the current
     * phase in public fields shared by every launch.
     */
    class LauncherRegistry : GameLauncher() {
        // The speed result for the channel being launched, chosen from `mobileSpeed` or `pcSpeed`.
        // Its `bps` is overwritten with `lastBps` when it is selected.
        @JvmField var speedResponse: SpeedResponse? = null
        // Per-channel cache of the last speed_url response. `startBandwidthDetect` skips the
        // network request when the selected one already supports gaming and detection is not
        // forced.
        @JvmField var mobileSpeed: SpeedResponse? = null
        @JvmField var pcSpeed: SpeedResponse? = null
        // The server list from the last media-servers request, replaced by the tester's list after
        // latency detection and sorted by latency there. Ticket regions, reports and dialogs all
        // read it, and code 1250 clears it.
        @JvmField var mediaServers: List<MediaServerResponse>? = null
        @JvmField var progressTimer: CountDownTimer? = null
        // Created on the first `startQueue`, and maps enqueue request ids to weak references of
        // the activities that asked.
        @JvmField var pushHandler: PushResponseHandler? = null
        // A set, so a listener added twice is notified once and the order of notification is not
        // defined.
        @JvmField val listeners: HashSet<LauncherStatusListener> = HashSet(2)
        @JvmField var status: LauncherStatus = LauncherStatus.INIT
        // Starts as "ping" and is replaced from the server list on each fetch. It is sent in both
        // the network report and the ticket body.
        @JvmField var networkTestMethod: String = "ping"
        // Set by the network listener. While true, `runNetworkTests` forces bandwidth detection on
        // every launch.
        @JvmField var networkChanged = false
        // A null value means the quality dialog must ask. True or false is the low-quality choice
        // the user asked to remember, and a network change clears it back to null.
        @JvmField var rememberedLowQuality: Boolean? = null

        // 网络改变监听
        @JvmField var networkListener: NetworkMonitor2.Listener? = null
        @JvmField var adjustStarted = false
        @JvmField var qualityUpdated = false
        @JvmField var reconnectTipShown = false
        // A detection started elsewhere. `detectBandwidth` takes it once, clears the field and
        // waits for it to settle (success or failure) before running its own detection.
        @JvmField var pendingBandwidthTask: Deferred? = null
        // Same hand-off as `pendingBandwidthTask`, but consumed by `detectLatency`.
        @JvmField var pendingLatencyTask: Deferred? = null
        // Holds `latencyCache` and `udpResults`, which `runLatencyDetect` reuses across launches
        // until a network change clears them.
        @JvmField val latencyTester: NetworkLatencyTester
        // Makes `isBusy` report true even when `status` is not an active phase.
        @JvmField var keepBusy = false
        // Bits per second from the last saved bandwidth test. It is 0 when no recent result on the
        // same network exists, and code 1250 resets it to 0.
        @JvmField var lastBps: Long
        // Set just before `SpeedTester.start` runs a real measurement.
        @JvmField var bandwidthDetecting = false

        // set by GamingPlugin
        @JvmField var pcInitialized = false
        @JvmField var pcState: LauncherState? = null
        // The `from` value of the last `onGameInfoLoaded` call.
        @JvmField var startTag: String? = null
        @JvmField var querying = false
        @JvmField var shareRequested = false
        @JvmField var latencyStarted = false
        @JvmField var latencyCallback: Deferred? = null

        /** The launcher of one game channel ("mobile" or "pc"). */
        class LauncherState(@JvmField val registry: LauncherRegistry) {
            @JvmField var channel: String = ""
            @JvmField var mobile = false
        }

        // Resets the flags and decides whether the saved bandwidth may seed `lastBps`. It also
        // installs this class's logging and task hooks into `SpeedTester`.
        init {
            networkChanged = false
            rememberedLowQuality = null
            networkListener = null
            adjustStarted = false
            qualityUpdated = false
            reconnectTipShown = false
            pendingBandwidthTask = null
            pendingLatencyTask = null
            latencyTester = NetworkLatencyTester()
            keepBusy = false
            val savedNetwork = SpeedTestPrefs.prefs.getString("network", "")
            var currentNetwork = ""
            val info = NetworkMonitor2.INSTANCE.getNetworkInfo()
            if (info != null) {
                // The network is identified as "typeName[subtypeName]", and this string must match
                // the saved `network` value exactly for the saved bandwidth to be reused.
                currentNetwork = String.format("%s[%s]", info.typeName ?: "", info.subtypeName ?: "")
            }
            // reuse the saved bandwidth only if it was measured on the same network within the last six hours
            lastBps = (if (savedNetwork == currentNetwork
                    && Math.abs(System.currentTimeMillis() - SpeedTestPrefs.prefs.getLong("test_time", 0L)) <= 21600000)
                SpeedTestPrefs.getBandwidth() else 0L) * 8L
            // `lastBps` is in bits per second because the saved value is multiplied by 8. For
            // example, a saved 1,500,000 bytes/s gives 12,000,000. `Math.abs` also accepts a
            // `test_time` up to six hours in the future.
            Logger.info("GameLauncher", "last valid bps:$lastBps")
            // The hooks are static fields on `SpeedTester`, so constructing another registry would
            // simply reinstall the same references.
            SpeedTester.hooks.logHook = NetworkLatencyTester::logByLevel
            SpeedTester.hooks.taskHook = NetworkLatencyTester::postTask
        }

        companion object {
            @JvmStatic
            fun onLowQualityChosen(gameInfo: GameInfo, dialog: BaseDialog, deferred: Deferred, view: View?) {
                gameInfo.useLowQuality = true
                dialog.dismiss()
                deferred.resolve(true)
            }

            @JvmStatic
            fun onNormalQualityChosen(gameInfo: GameInfo, dialog: BaseDialog, deferred: Deferred, view: View?) {
                gameInfo.useLowQuality = false
                dialog.dismiss()
                deferred.resolve(false)
            }

            @JvmStatic
            fun reportError(launcher: LauncherRegistry, code: Int, msg: String?) {
                launcher.failWithCode(code, msg, null)
            }

            @JvmStatic
            fun failWithMessage(launcher: LauncherRegistry, msg: String?) {
                launcher.failWith(launcher.status, msg, -1, null)
            }

            @JvmStatic
            fun handleTicketError(launcher: LauncherRegistry, params: LaunchParams, code: Int, msg: String?, data: JSONObject?) {
                Logger.error("GameLauncher", "code: $code, msg: $msg")
                val failStatus: LauncherStatus
                val failMsg: String
                if (!isActivityAlive(params.activity)) {
                    failStatus = launcher.status
                    failMsg = String.format("%s [%s]", msg, code)
                } else {
                    if (code == 1250 && params.retryOnUpdate) {
                        // Clearing the server list, all speed responses and `lastBps` means the
                        // relaunch fetches servers again. It also makes sure
                        // `startBandwidthDetect` has no cached response to accept, while
                        // `forceDetect` forces the measurement on top of that.
                        launcher.mediaServers = null
                        launcher.speedResponse = null
                        launcher.mobileSpeed = null
                        launcher.pcSpeed = null
                        launcher.lastBps = 0L
                        val retry = params.copy()
                        retry.forceDetect = true
                        retry.retryOnUpdate = false
                        // Calls the `LaunchParams` overload, which runs the full server and
                        // network pipeline, not the overridden `launch` that opens a web view.
                        launcher.launch(retry)
                        return
                    }
                    // Only the first entry of `regions` and of `queue_out_regions` is used, and a
                    // missing array counts as "". With ["a"] and ["a"], `onRegion` runs with "a"
                    // directly. With ["a"] and ["b"], the user picks between the two fastest
                    // entries in a dialog.
                    if (code == 1209) {
                        val checkUtil = GameCheckUtil.instance
                        val activity = params.activity
                        val onRegion = LaunchWithConfigAction(launcher, data, params, code)
                        val onCancel = Runnable { launcher.onRegionDialogCancel() }
                        Logger.info("GameCheckUtil", "handleNoGameContainer code $code, msg $msg, data $data")
                        var region: String? = ""
                        var queueOutRegion: String? = ""
                        val regions = data?.optJSONArray("regions")
                        val queueOutRegions = data?.optJSONArray("queue_out_regions")
                        if ((regions?.length() ?: 0) > 0) {
                            region = regions!!.optString(0)
                        }
                        if ((queueOutRegions?.length() ?: 0) > 0) {
                            queueOutRegion = queueOutRegions!!.optString(0)
                        }
                        // Compared with null mapped to "", so two missing or null entries count as
                        // equal and skip the dialog.
                        if ((region ?: "") != (queueOutRegion ?: "")) {
                            val fastestRegion = data?.optString("fastest_region")
                            val fastestQueueOutRegion = data?.optString("fastest_queue_out_region")
                            // Each button passes its own first-entry region on to
                            // `LaunchWithConfigAction`. Cancelling returns the launcher to INIT
                            // instead of FAIL.
                            checkUtil.showRegionSelect(activity, fastestRegion, { onRegion.invoke(region) },
                                    fastestQueueOutRegion, { onRegion.invoke(queueOutRegion) },
                                    RunnableCancelListenerAlt(onCancel))
                            return
                        }
                        onRegion.invoke(region)
                        return
                    }
                    // The server suggests two fastest regions here. The chosen one is passed to
                    // `onManualRegion`, which requests a ticket for that single region and fails
                    // if the chosen value is empty.
                    if (code == 1269) {
                        val checkUtil = GameCheckUtil.instance
                        val activity = params.activity
                        val onRegion: (String?) -> Unit = { region -> launcher.onManualRegion(msg, code, params, region) }
                        val onCancel = Runnable { launcher.onRegionSelectCancel() }
                        Logger.info("GameCheckUtil", "handleNoGameContainer code $code, msg $msg, data $data")
                        checkUtil.showRegionSelect(activity, data?.optString("fastest_region_name"),
                                { onRegion(data?.optString("fastest_region")) },
                                data?.optString("fastest_queue_out_region_name"),
                                { onRegion(data?.optString("fastest_queue_out_region")) },
                                RunnableCancelListener(onCancel))
                        return
                    }
                    // These two codes use the `failWithCode` message format instead of "msg
                    // [code]".
                    if (code == 9003 || code == 9002) {
                        launcher.failWithCode(code, msg, null)
                        return
                    }
                    if (code == 1781) {
                        failStatus = launcher.status
                        failMsg = String.format("%s [%s]", msg, code)
                    } else if (code == 1415) {
                        failStatus = launcher.status
                        failMsg = String.format("%s [%s]", msg, code)
                    } else {
                        failStatus = launcher.status
                        failMsg = String.format("%s [%s]", msg, code)
                    }
                }
                // Listeners get a FAIL event whose detail holds the phase at the moment of the
                // error.
                launcher.failWith(failStatus, failMsg, code, null)
            }

            @JvmStatic
            fun onGameInfoLoaded(launcher: LauncherRegistry, activity: Activity, gameInfo: GameInfo, from: String?) {
                launcher.startTag = from
                start(launcher, activity, gameInfo, gameInfo.gameType)
            }

            @JvmStatic
            fun notifyStatus(launcher: LauncherRegistry, status: LauncherStatus) {
                launcher.updateStatus(status, null)
            }

            @JvmStatic
            fun selectSpeedResponse(launcher: LauncherRegistry, isMobile: Boolean) {
                val selected = if (isMobile) launcher.mobileSpeed else launcher.pcSpeed
                launcher.speedResponse = selected
                if (selected != null) {
                    selected.bps = launcher.lastBps
                }
            }

            @JvmStatic
            fun start(launcher: LauncherRegistry, activity: Activity, gameInfo: GameInfo, gameType: String?) {
                val pipeline: Deferred
                val last: Deferred.Handler
                if (launcher.isMobileType(gameType)) {
                    pipeline = launcher.checkMobileNetwork(activity, gameInfo).then {
                        launcher.checkPcLock(activity, gameInfo, it)
                    }.then {
                        launcher.checkRemainTime(activity, gameInfo, it)
                    }.then {
                        launcher.checkTrialLimit(gameInfo, it)
                    }.then {
                        launcher.mobileConflictStep(activity, gameInfo, it)
                    }.then {
                        launcher.mobileQualityStep(activity, gameInfo, it)
                    }
                    last = Deferred.Handler { launcher.startMobileStep(activity, gameInfo, it) }
                } else {
                    pipeline = launcher.checkMobileNetwork(activity, gameInfo).then {
                        launcher.pcConflictStep(activity, gameInfo, it)
                    }.then {
                        launcher.pcQualityStep(activity, gameInfo, it)
                    }
                    last = Deferred.Handler { launcher.startPcStep(activity, gameInfo, it) }
                }
                // The final handler is attached separately, so both branches share one `then`
                // call.
                pipeline.then(last)
            }

            @JvmStatic
            fun checkGameLimit(launcher: LauncherRegistry, activity: Activity, gameInfo: GameInfo, deferred: Deferred) {
                if (!launcher.checkActivityInvalid(activity)) {
                    if (gameInfo.onlyCoin) {
                        GameOnlyCoinDialog(activity, gameInfo) { launcher.onCoinDialogResult(deferred, it) }.show()
                    } else {
                        // Note the inverse: pc games and free games skip this early exit and reach
                        // the trial query below.
                        if ("pc" != gameInfo.gameType && !gameInfo.isFree()) {
                            val resp = gameInfo.trialRemain
                            if (resp == null || !resp.isLimit()) {
                                deferred.resolve(null)
                                return
                            }
                        }
                        val viewModel = ServiceLocator.getNamed("gaming", GameStatusContract::class.java) as GameStatusService
                        val callback = LaunchResultCallback(launcher, activity, deferred, gameInfo)
                        val gameCode = gameInfo.gameCode
                        if (!gameCode.isNullOrEmpty() && viewModel.trialData != null) {
                            TaskExecutor.DEFAULT.execute(TrialTimeTask(viewModel, gameInfo), TrialTimeResultCallback(viewModel, callback, gameInfo))
                        } else {
                            callback.onResult(false)
                        }
                    }
                }
            }

            @JvmStatic
            fun resolveStep(deferred: Deferred, result: Any?): Any? {
                deferred.resolve(null)
                return null
            }

            @JvmStatic
            fun rejectOnFailure(deferred: Deferred, code: Int, msg: String?) {
                deferred.reject(null)
            }

            @JvmStatic
            fun ignoreResult(result: Any?): Any? {
                return null
            }

            @JvmStatic
            fun resolveUnit(deferred: Deferred) {
                deferred.resolve(null)
            }

            @JvmStatic
            fun isActivityInvalid(launcher: LauncherRegistry, activity: Activity): Boolean {
                return launcher.checkActivityInvalid(activity)
            }

            @JvmStatic
            fun resolveNext(deferred: Deferred, result: Any?): Any? {
                deferred.resolve(null)
                return null
            }

            @JvmStatic
            fun logMediaServersFail(code: Int, msg: String?) {
                Logger.warn("GameLauncher", "media servers fail, code:$code msg:$msg")
            }
        }

        // Builds a state object that is not stored in `pcState`.
        fun createLauncher(channel: String, mobile: Boolean): LauncherState {
            val state = LauncherState(this)
            state.channel = channel
            state.mobile = mobile
            return state
        }

        // "mobile" and "cloud-mobile" map to "mobile", and any other value, including null, maps
        // to "pc".
        fun resolveChannel(gameType: String?): String {
            return if (isMobileType(gameType)) "mobile" else "pc"
        }

        // True when either cache has entries. Both are cleared by the network listener.
        fun isLatencyDetected(): Boolean {
            return latencyTester.latencyCache.isNotEmpty() || latencyTester.udpResults.isNotEmpty()
        }

        // Stops the progress animation without sending a status event.
        fun finishBandwidthDetect() {
            progressTimer?.cancel()
            progressTimer = null
        }

        // This entry point does not run the launch pipeline. It opens a web view through
        // `PaymentContract` and passes `from` for two arguments.
        override fun launch(activity: Activity, gameCode: String, from: String?, listener: Any?) {
            ServiceLocator.get(PaymentContract::class.java).openWebView(activity, gameCode, from, from)
        }

        // Background variant of latency detection. An empty list resolves without testing.
        // Otherwise it resolves or rejects on the pass flag, and it changes neither status nor
        // `mediaServers`.
        fun silentLatencyDetect(deferred: Deferred, responses: MediaServerResponse.MediaServerResponses) {
            if (responses.isEmpty()) {
                deferred.resolve(null)
            } else {
                Logger.info("GameLauncher", "real silent latency detect")
                latencyTester.runLatencyDetect(responses, NetworkLatencyTester.LatencyCallback { _, pass ->
                    if (!pass) {
                        deferred.reject(null)
                    } else {
                        deferred.resolve(null)
                    }
                    Logger.info("GameLauncher", "silent latency detect end")
                })
            }
        }

        // The chosen quality is already in `gameInfo` because the button handlers set it before
        // dismissing. It is remembered only when the checkbox is ticked, and
        // `registerNetworkListener` clears it on a network change.
        fun onQualityDialogDismiss(box: CheckBox, gameInfo: GameInfo, dialog: DialogInterface?) {
            if (box.isChecked) {
                rememberedLowQuality = gameInfo.useLowQuality
            }
        }

        // Enters LATENCY_DETECTING first so the 50–70 progress band starts. If an earlier latency
        // task is pending, it is taken once and this waits for it. Its failure is turned into a
        // resolve so the own detection still runs afterwards.
        fun detectLatency(params: LaunchParams, servers: List<MediaServerResponse>?): Deferred {
            updateStatus(LauncherStatus.LATENCY_DETECTING, null)
            val pending = pendingLatencyTask
            if (pending == null) {
                return runLatencyDetect(params, servers, false)
            }
            val ret = Deferred()
            pendingLatencyTask = null
            pending.fail { ret.resolve(null) }
            pending.then(LaunchForwardCallback(ret))
            return ret.then { afterPendingLatency(params, servers, it) }
        }

        // Null or empty `servers` fail the launch and reject. Otherwise results may come from the
        // caches or from a real test. The callback stores the result list and accepts, rejects, or
        // shows a bad-network tip or dialog. With `ignoreFail` it always resolves, so a tip's
        // "enter anyway" path can refresh results without looping.
        fun runLatencyDetect(params: LaunchParams, servers: List<MediaServerResponse>?, ignoreFail: Boolean): Deferred {
            val ret = Deferred()
            if (servers == null || servers.isEmpty()) {
                fail(AppContext.context().getString(R.string.gaming_unknown_error))
                ret.reject(null)
                return ret
            }
            val speed = speedResponse
            if (!servers.isEmpty() && speed != null) {
                for (response in servers) {
                    // A server counts as 1080-capable only if it offers 1080 and the current speed
                    // result supports its resolution type. Without a speed result the flags stay
                    // as they were.
                    response.bandwidthSupport1080 = response.is1080 && speed.isNetworkQualitySupportGaming(response.resolutionType)
                }
            }
            val tester = latencyTester
            val callback = object : NetworkLatencyTester.LatencyCallback {
                override fun onComplete(list: List<MediaServerResponse>?, pass: Boolean) {
                    Logger.info("GameLauncher", "after latency detect, pass=$pass")
                    // The tester's list replaces the fetched one, so later ticket regions and
                    // reports use its order and values.
                    mediaServers = list
                    if (list != null && !list.isEmpty()) {
                        NetworkTestUtils.sortByLatency(mediaServers)
                    }
                    // Cleared before the outcome is known. Only the tip's "enter anyway" action
                    // sets it back to true.
                    SpeedTestPrefs.setLastTestFailed(false)
                    if (ignoreFail) {
                        ret.resolve(null)
                        return
                    }
                    // When both strict modes are enabled, a failing result skips this block and
                    // resolves at the end. With only one enabled, a single server passing that
                    // criterion is enough.
                    if (!pass && (!MiniV1Config.INSTANCE.isMinPacketLossLimitEnabled() || !MiniV1Config.INSTANCE.isMinLatencyLimitEnabled())) {
                        // 严格丢包模式，丢包通过即可
                        if (MiniV1Config.INSTANCE.isMinPacketLossLimitEnabled()) {
                            val current = mediaServers
                            var lossPass = false
                            if (current != null && !current.isEmpty()) {
                                for (server in current) {
                                    if (server.pckLossPass()) {
                                        lossPass = true
                                        break
                                    }
                                }
                            }
                            if (lossPass) {
                                ret.resolve(null)
                                return
                            }
                        }
                        // 严格延迟模式，延迟通过即可
                        if (MiniV1Config.INSTANCE.isMinLatencyLimitEnabled()) {
                            val current = mediaServers
                            var latencyPass = false
                            if (current != null && !current.isEmpty()) {
                                for (server in current) {
                                    if (server.latencyPass()) {
                                        latencyPass = true
                                        break
                                    }
                                }
                            }
                            if (latencyPass) {
                                ret.resolve(null)
                                return
                            }
                        }
                        // With tips enabled, the user may enter anyway. That forces later
                        // detection and low quality, which `requestTicket` turns into "low" while
                        // tips stay enabled.
                        if (MibeTix.isSpeedTestTipsEnabled()) {
                            val server = firstPingServer()
                            showBadNetworkTip(server, params, true, lastBps, View.OnClickListener {
                                (AppContext.reporter() as ReporterImpl).report("mini_speed_failed_startgame", null)
                                params.forceDetect = true
                                params.useLowQuality = true
                                Logger.info("GameLauncher", "SpeedTestNotPass by latency")
                                SpeedTestPrefs.setLastTestFailed(true)
                                ret.resolve(null)
                            }, DialogInterface.OnCancelListener { onTipCancelled(ret, it) })
                            return
                        }
                        // Without tips the dialog only offers a retry, and this attempt is
                        // rejected.
                        showBadNetworkDialog(firstPingServer(), params, true, lastBps)
                        ret.reject(null)
                        return
                    }
                    ret.resolve(null)
                }

                fun onTipCancelled(deferred: Deferred, dialog: DialogInterface?) {
                    // An empty message with the current phase signals a user cancel, not an error
                    // text.
                    failWith(status, "", -1, null)
                    deferred.reject(null)
                }
            }
            // In UDP mode, stored UDP results are applied, and otherwise cached latencies are
            // filled in. A real test runs when that call returns true or when no server passes
            // afterwards. Otherwise the cached data goes straight to the callback with the pass
            // flag recomputed.
            if ((if (NetworkTestUtils.isUdpTestMode(servers)) NetworkTestUtils.applyUdpResults(servers, tester.udpResults)
                    else NetworkTestUtils.fillLatencyFromCache(servers, tester.latencyCache, null))
                    || !NetworkTestUtils.hasPassedResponse(servers)) {
                tester.runLatencyDetect(servers, callback)
            } else {
                Logger.info("NetworkTestHandler", "already pass using default")
                callback.onComplete(servers, NetworkTestUtils.hasPassedResponse(servers))
            }
            return ret
        }

        // Reports the failure and uploads the network data without callbacks. With a server and a
        // live activity, it shows either a download dialog or the retry dialog and then fails with
        // a cancel handle. Otherwise it fails with a fixed message.
        fun showBadNetworkDialog(server: MediaServerResponse?, params: LaunchParams, latencyDetected: Boolean, bps: Long) {
            val reporter = AppContext.reporter() as ReporterImpl
            var downloadData: MiniDownloadData? = null
            reporter.report("mini_speed_failed", null)
            uploadNetworkTest(params.gameCode, params.obreVoResult, latencyDetected, null, null)
            if (server != null && isActivityAlive(params.activity)) {
                val refreshCallback = View.OnClickListener { onRetryNetworkTest(params, it) }
                // The download dialog needs both config switches on, a non-cellular network and
                // valid package data. In every other case the retry dialog is used.
                if (MiniV1Config.INSTANCE.getBoolean("mini", "download_office_switch", false)) {
                    if (!NetworkMonitor2.INSTANCE.isCellular()
                            && MiniV1Config.INSTANCE.getBoolean("mini", "speed_test_download_office_switch", false)) {
                        val data = MiniDownloadData(MiniV1Config.getApkPackage(), MiniV1Config.INSTANCE.getGameOfficeUrl(),
                                MiniV1Config.INSTANCE.getString("mini", "apk_md5", ""))
                        if (data.isValid()) {
                            downloadData = data
                        } else {
                            Logger.warn("GameLauncher", "mini download data invalid")
                        }
                    }
                }
                val dialog: BaseDialog
                if (downloadData != null) {
                    dialog = BadNetworkDownloadDialog(params.activity, downloadData, refreshCallback)
                } else {
                    // Bandwidth is shown in whole binary megabits. For example, 5,800,000 bps /
                    // 1024 / 1024 ≈ 5.53, floored to 5.
                    dialog = GameBadNetworkDialog(params.activity, server, latencyDetected, Math.floor(bps / 1024.0 / 1024.0).toLong(),
                            AppContext.context().getString(R.string.gaming_network_required),
                            AppContext.context().getString(R.string.gaming_network_test_retry), refreshCallback)
                }
                // Dialog cancel reaches whatever delegate a FAIL listener attaches through the
                // detail.
                val cancelHandle = CancelHandle()
                dialog.setOnCancelListener { cancelHandle.onCancel() }
                dialog.show()
                // Status becomes FAIL while the dialog is still showing, and its refresh button
                // calls `onRetryNetworkTest`.
                failWith(status, "", -1, cancelHandle)
            } else {
                failWith(status, "当前网络信号较差，请移动至网络较佳处并重新开启游戏", -1, null)
            }
        }

        fun showObtainTime(activity: Activity, cancelHandle: CancelHandle) {
            // Without support time, the download dialog is shown and the cancel fires on any
            // dismiss. Otherwise an alert fires it through its callback.
            if (!MibeTix.isSupportTimeEnabled()) {
                val dialog: BaseDialog = MiniDownloadDialog(activity)
                dialog.setOnDismissListener { cancelHandle.onCancel() }
                dialog.show()
            } else {
                ServiceLocator.get(DialogContract::class.java).showAlert(activity, null, null, { cancelHandle.onCancel() }, -1)
            }
        }

        // Cancels the previous progress timer before anything else, so only one progress animation
        // runs. INIT, QUEUING, FAIL and SUCCESS notify immediately. The detecting phases only
        // start a timer, and listeners first hear of them on its first tick. `detail` reaches
        // listeners only in the immediate branches.
        fun updateStatus(newStatus: LauncherStatus, detail: LauncherDetail?) {
            Logger.debug("onStatus", newStatus)
            progressTimer?.cancel()
            status = newStatus
            when (newStatus) {
                LauncherStatus.INIT, LauncherStatus.QUEUING, LauncherStatus.FAIL -> {
                    for (listener in listeners) {
                        listener.onStatusChanged(newStatus, 0, detail)
                    }
                }
                LauncherStatus.PENDING -> {
                    // Fixed 3 seconds from 0 to 10.
                    startProgress(newStatus, 3000, 0, 10)
                }
                LauncherStatus.BANDWIDTH_DETECTING -> {
                    // Durations come from `SpeedTester`, so each progress band lasts as long as
                    // the test is expected to take.
                    startProgress(newStatus, SpeedTester.durations.bandwidthMs.toInt(), 10, 50)
                }
                LauncherStatus.LATENCY_DETECTING -> {
                    startProgress(newStatus, SpeedTester.durations.latencyMs, 50, 70)
                }
                LauncherStatus.PENDING_TICKET -> {
                    // Animates 70 to 99, leaving 100 for SUCCESS.
                    startProgress(newStatus, 3000, 70, 99)
                }
                LauncherStatus.SUCCESS -> {
                    for (listener in listeners) {
                        listener.onStatusChanged(newStatus, 100, detail)
                    }
                }
            }
        }

        // On decline the launcher fails but `deferred` is neither resolved nor rejected.
        fun onCoinDialogResult(deferred: Deferred, confirmed: Boolean) {
            if (confirmed) {
                deferred.resolve(null)
            } else {
                failWith(status, "游戏维护中，请稍候尝试开启", -1, null)
            }
        }

        // Uses the current phase and code -1 with no cancel handle. Null is allowed as a message.
        fun fail(msg: String?) {
            failWith(status, msg, -1, null)
        }

        // Sorts by latency and keeps the regions that pass. With both strict modes on, every
        // region passes. Otherwise UDP-tested servers need a passing score, and others need a
        // passing delay or strict packet-loss mode. The ticket body for these regions is encrypted
        // and posted. Success stores the returned prestart id, and failure is only logged. No
        // status is changed.
        fun preStart(params: LaunchParams, servers: List<MediaServerResponse>) {
            NetworkTestUtils.sortByLatency(servers)
            val regions = ArrayList<String>()
            for (response in servers) {
                if (MiniV1Config.INSTANCE.isMinPacketLossLimitEnabled() && MiniV1Config.INSTANCE.isMinLatencyLimitEnabled()
                        || response.isUdpTest() && response.isScorePass()
                        || !response.isUdpTest() && (response.isDelayPass() || MiniV1Config.INSTANCE.isMinPacketLossLimitEnabled())) {
                    regions.add(response.region)
                }
            }
            if (regions.isEmpty()) {
                Logger.warn("GameLauncher", "no region for pre start")
                return
            }
            val extra = HashMap<String, Any?>()
            val gameId = ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
            extra["game_id"] = gameId
            extra["device_id"] = DevicesUtils.deviceId()
            val content = buildTicketBody(params, regions, extra)
            Logger.debug("GameLauncher", "pre start content", content.toString())
            // the pre-start payload is AES encrypted with the game id as key
            val key = toKeyBytes(gameId, 24)
            val bytes = content.toString().toByteArray(StandardCharsets.UTF_8)
            val iv = toKeyBytes("qrsj_mini_cn", 16)
            var encrypted: ByteArray? = null
            if (bytes.isNotEmpty() && key.isNotEmpty()) {
                try {
                    val spec = SecretKeySpec(key, "AES")
                    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                    if (iv.isEmpty()) {
                        // Without an explicit IV, the JCE provider picks a random one for CBC
                        // encryption, and it is not sent anywhere here.
                        cipher.init(Cipher.ENCRYPT_MODE, spec)
                    } else {
                        cipher.init(Cipher.ENCRYPT_MODE, spec, IvParameterSpec(iv))
                    }
                    encrypted = cipher.doFinal(bytes)
                } catch (e: Throwable) {
                    Logger.printStack("Encrypt", e)
                }
            }
            val cipherBody = encrypted
            val request = object : SimpleHttp.HttpRequest<Map<String, Any>>(ApiPaths.env.apiBase + "/api/v1/game_prestart") {
                init {
                    // A null cipher text sends no body at all, and the request is still sent.
                    body = if (cipherBody == null) null else toBase64(cipherBody)
                    // The pre-start request gets three times the default timeout, as does the
                    // ticket request.
                    timeout *= 3
                    successListener = SimpleHttp.SuccessListener { result ->
                        val id = result["prestart_id"]
                        // A missing id is written as null, which Android's `SharedPreferences`
                        // treats as removing the key.
                        PrestartPrefs.prefs.edit().putString("prestart_id", id?.toString()).apply()
                    }
                    failListener = SimpleHttp.FailListener { code, msg ->
                        Logger.warn("GameLauncher", "pre start fail, code:$code msg:$msg")
                    }
                }
            }
            SimpleHttp.GroupRequest.send(request)
        }

        // Uses the v2 path when the account uses the new API. It sends game id, code and 1080
        // support. Servers from the three excluded region types are dropped before `success` gets
        // the list, so an all-excluded answer arrives as empty.
        fun requestMediaServers(gameCode: String, success: SimpleHttp.SuccessListener<MediaServerResponse.MediaServerResponses>?,
                failure: SimpleHttp.FailListener?) {
            val url = ApiPaths.format(if (AccountPref.getInstance().isNewApi()) "/api/v2/media-servers" else "/api/v1/media-servers")
            val request = object : SimpleHttp.GetRequest<MediaServerResponse.MediaServerResponses>(url) {
                init {
                    params["game_id"] = ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
                    params["game_code"] = gameCode
                    params["support_1080"] = DevicesUtils.isSupport1080(AppContext.context())
                    successListener = SimpleHttp.SuccessListener { responses ->
                        val filtered = MediaServerResponse.MediaServerResponses()
                        for (response in responses) {
                            if (response.isHmyRegion() || response.isHszRegion() || response.isAliRegion()) {
                                continue
                            }
                            response.isObreVoRegion()
                            filtered.add(response)
                        }
                        success?.onSuccess(filtered)
                    }
                    // The caller's `failure` is passed through as it is, null included.
                    failListener = failure
                }
            }
            SimpleHttp.GroupRequest.send(request)
        }

        fun startMobileStep(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            // Same as `startPcStep`, and uses the quality already written into `gameInfo` by the
            // quality step.
            startGame(activity, gameInfo.gameCode, gameInfo.gameType, gameInfo, gameInfo.useLowQuality)
            return null
        }

        fun startGame(activity: Activity, gameCode: String, gameType: String?, gameInfo: GameInfo, useLowQuality: Boolean) {
            // A second start while any active phase runs repeats the current status to listeners
            // and returns, so the running flow is not duplicated.
            if (isActive()) {
                Logger.warnWith("GameLauncher", "!!!! stop start game because mStatus is active!!!!", status)
                updateStatus(status, null)
                return
            }
            updateStatus(LauncherStatus.PENDING, null)
            // User info decides reconnect or fresh launch, and a fetch error goes to
            // `LauncherErrorCallback`.
            ServiceLocator.get(AccountContract::class.java).fetchUserInfo({ userInfo ->
                onUserInfo(activity, gameType, gameInfo, gameCode, useLowQuality, userInfo)
            }, LauncherErrorCallback(this))
        }

        // Enters PENDING_TICKET, the 70–99 progress band. It needs both a server list and a speed
        // result, and otherwise fails with the generic error. Upload success resolves with true,
        // and upload failure fails with its code and rejects.
        fun reportNetworkTest(params: LaunchParams): Deferred {
            updateStatus(LauncherStatus.PENDING_TICKET, null)
            val ret = Deferred()
            val servers = mediaServers
            if (servers != null && !servers.isEmpty() && speedResponse != null) {
                val success = SimpleHttp.SuccessListener<SimpleHttp.Response> { ret.resolve(true) }
                val failure = SimpleHttp.FailListener { code, msg -> onReportFail(ret, code, msg) }
                uploadNetworkTest(params.gameCode, params.obreVoResult, true, success, failure)
                return ret
            }
            fail(AppContext.context().getString(R.string.gaming_unknown_error))
            ret.reject(null)
            return ret
        }

        override fun startQueue(activity: Activity, gameCode: String, region: String, queueParams: QueueParams) {
            (AppContext.reporter() as ReporterImpl).report("mini_queue", null)
            if (pushHandler == null) {
                pushHandler = PushResponseHandler()
            }
            // Created lazily on the first queue request.
            val handler = pushHandler!!
            val size = ScreenUtils.screenSize(activity)
            val request = EnqueueRequest(gameCode, region, DevicesUtils.encoders(AppContext.context()), size.x, size.y)
            request.queueInfo = queueParams
            // The enqueue request travels over the "push" socket as its string form, with screen
            // size and supported encoders.
            ServiceLocator.getNamed("push", SocketContract::class.java).send(request.toString())
            val activities = handler.pendingActivities
            if (activities == null) {
                handler.pendingActivities = HashMap()
            } else if (!activities.isEmpty()) {
                // clean invalid entry
                val iterator = handler.pendingActivities!!.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    // Keeps entries whose activity is still alive, and drops null references and
                    // finished activities.
                    if (entry.value != null && isActivityAlive(entry.value.get())) {
                        continue
                    }
                    iterator.remove()
                }
            }
            // Keyed by the request id, so the push reply can find the activity that queued.
            handler.pendingActivities!![request.id] = WeakReference(activity)
        }

        // Uploads one network report for `gameCode`. Latency fields are included only when
        // `latencyDetected`, and speed fields only when a speed result exists. The ObreVo result
        // is added when given, and null callbacks are wrapped before sending.
        fun uploadNetworkTest(gameCode: String, obreVoResult: SpeedTestContract.SpeedTestResult?, latencyDetected: Boolean,
                success: SimpleHttp.SuccessListener<SimpleHttp.Response>?, failure: SimpleHttp.FailListener?) {
            val servers = mediaServers
            Logger.info("GameLauncher", "report network, server isNullOrEmpty:" + (servers == null || servers.isEmpty())
                    + " speed isNull:" + (speedResponse == null) + " latency detected:" + latencyDetected)
            var best: MediaServerResponse? = null
            val current = mediaServers
            if (current != null && !current.isEmpty()) {
                NetworkTestUtils.sortByLatency(mediaServers)
                for (response in mediaServers!!) {
                    // After sorting, the first passing server is chosen. In strict packet-loss
                    // mode the first server is chosen regardless of pass. For example, [A fail, B
                    // pass] gives B, and if all fail in normal mode the fallback below gives A.
                    if (!response.pass() && !MiniV1Config.INSTANCE.isMinPacketLossLimitEnabled() || best != null) {
                        continue
                    }
                    best = response
                }
                if (best == null) {
                    best = mediaServers!![0]
                }
            }
            val report = JSONObject()
            try {
                report.put("gamecode", gameCode)
                report.put("ua", "native android " + Build.VERSION.SDK_INT + "," + DevicesUtils.deviceModel())
                report.put("network_test_method", networkTestMethod)
                if (latencyDetected) {
                    // The full per-server detail list comes from `networkTestDetails`, which omits
                    // servers marked `noSpeedTest`.
                    val details = networkTestDetails()
                    report.put("details", JSONArray(details))
                    if (best != null) {
                        report.put("latency", best.latencyMs)
                        report.put("region", best.region)
                        report.put("ping_url", best.pingUrl)
                    }
                }
                val speed = speedResponse
                if (speed != null) {
                    report.put("bandwidth", speed.getBytePreSeconds())
                    report.put("quality", speed.getQuality720())
                    report.put("quality1080", speed.getQuality1080())
                    report.put("quality1081", speed.getQuality1081())
                    report.put("quality_required", MiniV1Config.INSTANCE.getQualityRequired())
                    report.put("speed_url", speed.speedUrl)
                }
                if (obreVoResult != null) {
                    report.put("wl_details", obreVoResult.json)
                }
            } catch (e: JSONException) {
                Logger.printStack("GameLauncher", e)
            }
            val request = object : SimpleHttp.HttpRequest<SimpleHttp.Response>(ApiPaths.env.apiBase + "/api/v2/network-tests") {
                init {
                    body = report.toString()
                    @Suppress("UNCHECKED_CAST")
                    successListener = ResponseCallbackWrapper(success) as SimpleHttp.SuccessListener<SimpleHttp.Response>
                    failListener = NullSafeErrorCallback(failure)
                }
            }
            SimpleHttp.GroupRequest.send(request)
        }

        // Same as `startMobileStep`.
        fun startPcStep(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            startGame(activity, gameInfo.gameCode, gameInfo.gameType, gameInfo, gameInfo.useLowQuality)
            return null
        }

        // Offers to enter the game despite a failed test. Unlike `showBadNetworkDialog`, showing
        // it does not fail the launcher, so status stays in its detecting phase until the user
        // chooses. A null server or dead activity fails at once.
        fun showBadNetworkTip(server: MediaServerResponse?, params: LaunchParams, latencyDetected: Boolean, bps: Long,
                enterListener: View.OnClickListener?, cancelListener: DialogInterface.OnCancelListener?) {
            (AppContext.reporter() as ReporterImpl).report("mini_speed_failed_tips", null)
            if (server != null && isActivityAlive(params.activity)) {
                // Wraps the caller's listener so a null `enterListener` still gives the button a
                // non-null handler.
                val enterCallback = View.OnClickListener { view ->
                    enterListener?.onClick(view)
                }
                val dialog: BaseDialog = GameBadNetworkDialog(params.activity, server, latencyDetected, Math.floor(bps / 1024.0 / 1024.0).toLong(),
                        AppContext.context().getString(R.string.gaming_test_recommend_network),
                        AppContext.context().getString(R.string.gaming_test_enter_game), enterCallback)
                dialog.onCancel = { cancelListener?.onCancel(it) }
                dialog.show()
            } else {
                failWith(status, "当前网络信号较差，请移动至网络较佳处并重新开启游戏", -1, null)
            }
        }

        // Only games tagged "pchigh" query the PC lock status, and `ret` is passed to that
        // request. Other games resolve at once.
        fun checkPcLock(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            val ret = Deferred()
            val tags = gameInfo.tags
            if (tags != null && tags.contains("pchigh")) {
                val request = HighGamePowerRequest(this, ApiPaths.format("/api/v2/user_values?need_keys=%s", "user_cloud_pc_lock_status"), activity, ret)
                SimpleHttp.GroupRequest.send(request)
            } else {
                ret.resolve(null)
            }
            return ret
        }

        // Needs gateway URL, game code and type, and otherwise sends FAIL without a detail. It
        // fills in a missing bandwidth and region, and refuses the three excluded region types.
        // The runtime is then started by region and type: "wl_" regions use a runtime fragment
        // route, mobile types use `MobileActivity`, and the rest use the PC runtime activity. Each
        // of those three branches ends in SUCCESS.
        fun launchRuntime(activity: Activity, response: TicketResponse) {
            if (!TextUtils.isEmpty(response.gatewayUrl) && !TextUtils.isEmpty(response.gameCode)
                    && !TextUtils.isEmpty(response.gameType)) {
                if (response.bandwidth <= 0L) {
                    response.bandwidth = SpeedTestPrefs.getBandwidth()
                }
                // Download throttling is set from config, with 80 as the default.
                DownloadSpeedLimit.downloadRateLimit = MiniV1Config.INSTANCE.getInt("mini", "download_bandwidth_rate", 80)
                if (response.region == null) {
                    response.region = ""
                }
                if (response.region.startsWith("hmy") || response.region.startsWith("hsz")
                        || response.region.startsWith("ali")) {
                    // Returns after failing, so no SUCCESS follows.
                    fail(CGApp.resources().getString(R.string.gaming_server_maintain))
                    return
                }
                // This branch comes before the mobile check, so a "wl_" region uses the runtime
                // activity whatever the game type. `pc` is still set from the type.
                if (response.region.startsWith("wl_")) {
                    isMobileType(response.gameType)
                    val account = AccountPref.getInstance()
                    val request = RuntimeRequest.create()
                    request.gameCode = response.gameCode
                    request.userId = account.getUserId()
                    request.token = account.getToken()
                    request.encrypt = account.getEncrypt()
                    request.socketUrl = response.gatewayUrl
                    request.quality = QualityHelper.adjustQuality(response.getQuality(), response.getHeight())
                    request.bandwidth = response.bandwidth
                    request.region = response.region
                    request.regionName = response.regionName
                    request.free = false
                    request.pc = !isMobileType(response.gameType)
                    request.width = response.getWidth()
                    request.height = response.getHeight()
                    request.liveTicket = null
                    request.isPort = false
                    try {
                        val intent = Intent(activity, Class.forName("com.netease.android.cloudgame.pc.RuntimeActivity"))
                        // This branch passes the request under "PARAM", while the PC branch below
                        // uses "request".
                        intent.putExtra("PARAM", request)
                        // The transition is disabled only when the fragment start returns false.
                        if (!CommonUtils.startFragmentActivity(activity, intent, "/obrevo/WLFragment")) {
                            activity.overridePendingTransition(0, 0)
                        }
                    } catch (e: ClassNotFoundException) {
                        Logger.printStack("GameLauncher", e)
                    }
                } else if (isMobileType(response.gameType)) {
                    val account = AccountPref.getInstance()
                    val request = RuntimeRequest.create()
                    request.gameCode = response.gameCode
                    request.userId = account.getUserId()
                    request.token = account.getToken()
                    request.encrypt = account.getEncrypt()
                    request.socketUrl = response.gatewayUrl
                    request.bandwidth = response.bandwidth
                    request.quality = QualityHelper.adjustQuality(response.getQuality(), response.getHeight())
                    request.region = response.region
                    request.regionName = response.regionName
                    request.free = false
                    request.pc = false
                    request.width = response.getWidth()
                    request.height = response.getHeight()
                    request.lastWidth = response.lastWidth
                    request.ticketWidth = response.ticketWidth
                    request.ticketHeight = response.ticketHeight
                    request.liveTicket = null
                    request.preferNetworkOperator = response.preferOperator
                    MobileActivity.start(activity, request, true)
                } else {
                    val account = AccountPref.getInstance()
                    val request = RuntimeRequest.create()
                    request.gameCode = response.gameCode
                    request.userId = account.getUserId()
                    request.token = account.getToken()
                    request.encrypt = account.getEncrypt()
                    request.socketUrl = response.gatewayUrl
                    // Quality precedence is forced quality, then the ticket's quality, then "high"
                    // when both are empty. Unlike the other branches, it is not passed through
                    // `adjustQuality`.
                    var quality: String? = response.getQuality()
                    val forced = QualityHelper.forcedQuality()
                    if (!TextUtils.isEmpty(forced)) {
                        quality = forced
                    } else if (TextUtils.isEmpty(quality)) {
                        quality = "high"
                    }
                    request.quality = quality
                    request.bandwidth = response.bandwidth
                    request.region = response.region
                    request.regionName = response.regionName
                    request.free = false
                    request.pc = true
                    request.width = response.getWidth()
                    request.height = response.getHeight()
                    request.liveTicket = null
                    request.preferNetworkOperator = response.preferOperator
                    try {
                        val intent = Intent(activity, Class.forName("com.netease.android.cloudgame.pc.RuntimeActivity"))
                        intent.putExtra("request", request)
                        CommonUtils.startActivity(activity, intent)
                    } catch (e: ClassNotFoundException) {
                        Logger.warn("GameLauncher", "can't start runtime activity, please check config")
                    }
                }
                updateStatus(LauncherStatus.SUCCESS, null)
                return
            }
            updateStatus(LauncherStatus.FAIL, null)
        }

        // When the same game code is already playing, holding a ticket or queued, it passes
        // without asking the server. Otherwise `ret` is passed to a remaining-time request. An
        // empty game code always takes the request path.
        fun checkRemainTime(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            val ret = Deferred()
            val gameCode = gameInfo.gameCode
            val state = ServiceLocator.getNamed("gaming", GamePlayingService::class.java)
            val alreadyActive: Boolean
            if (!gameCode.isNullOrEmpty()) {
                alreadyActive = gameCode == state.playingLiveData.value?.gameCode
                        || gameCode == state.ticketLiveData.value?.gameCode
                        || gameCode == state.queueLiveData.value?.gameCode
            } else {
                alreadyActive = false
            }
            if (alreadyActive) {
                ret.resolve(null)
            } else {
                val request = TrialGameRemainRequest(this, ApiPaths.format("/api/v2/game_time_remain?game_code=%s", gameInfo.gameCode), activity, gameInfo, ret)
                SimpleHttp.GroupRequest.send(request)
            }
            return ret
        }

        // Fetches servers, runs the ObreVo test when one of them needs it, then the network tests
        // and the ticket request. An empty list fails as server maintenance. Any request failure
        // fails with its code, and code 1208 first shows a no-time dialog whose cancel is tied to
        // the failure's cancel handle.
        fun launch(params: LaunchParams) {
            (AppContext.reporter() as ReporterImpl).report("mini_speed_loading", null)
            val gameCode = params.gameCode
            val activity = params.activity
            Logger.info("GameLauncher", "pending get media servers")
            val ret = Deferred()
            requestMediaServers(gameCode, { servers ->
                if (servers.isEmpty()) {
                    fail(CGApp.resources().getString(R.string.gaming_server_maintain))
                    ret.reject(null)
                    return@requestMediaServers
                }
                mediaServers = servers
                // The test method follows the fresh list and ends up in both the report and the
                // ticket body.
                networkTestMethod = NetworkTestUtils.getNetworkTestMethod(servers)
                ret.resolve(servers)
            }, { code, msg ->
                var cancelHandle: CancelHandle? = null
                if (code == 1208) {
                    val handle = CancelHandle()
                    cancelHandle = handle
                    if (MibeTix.isAttractFlowEnabled()) {
                        AttractFlowUtil.showAttractFlowDialog(activity)
                    } else {
                        val dialog = MessageDialog(activity)
                        dialog.setMessage(R.string.gaming_start_game_no_time)
                        // The cancel handle goes on to the obtain-time dialog, so closing that
                        // dialog also counts as cancel.
                        dialog.setPositive(R.string.gaming_obtain_more_time) { showObtainTime(activity, handle) }
                        dialog.setNegative(R.string.common_cancel) { handle.onCancel() }
                        dialog.show()
                    }
                }
                // Failure is reported after the dialog is shown, with the handle attached for code
                // 1208 only.
                failWithCode(code, msg, cancelHandle)
                ret.reject(null)
            })
            ret.then { servers ->
                val obreVoTest = detectObreVo(params, servers)
                if (obreVoTest != null) {
                    // Any result that is not a `SpeedTestResult` is ignored, and network tests
                    // still run. A failed ObreVo request only sets FAIL, through `detectObreVo`.
                    obreVoTest.then { result ->
                        if (result is SpeedTestContract.SpeedTestResult) {
                            params.obreVoResult = result
                        }
                        runNetworkTests(params, servers)
                    }
                } else {
                    runNetworkTests(params, servers)
                }
            }
        }

        // A limiting trial whose limit time is null or at most 0 fails with code 1208 and leaves
        // `ret` unresolved. For example, a limit of 0 fails and a limit of 30 resolves.
        fun checkTrialLimit(gameInfo: GameInfo, previous: Any?): Any? {
            val ret = Deferred()
            val resp = gameInfo.trialRemain
            if (resp != null && resp.isLimit() && (resp.getLimitTime() == null || resp.getLimitTime().toInt() <= 0)) {
                failWith(status, "时长不足，无法进入游戏", 1208, null)
            } else {
                ret.resolve(null)
            }
            return ret
        }

        // Chooses the test plan. No CG region and no bandwidth test goes straight to the ticket.
        // No CG region alone runs bandwidth, report and ticket. Otherwise it runs bandwidth,
        // latency, report and ticket. Latency reads the `mediaServers` field, which `launch` set
        // to this same list.
        fun runNetworkTests(params: LaunchParams, servers: Any?): Any? {
            if (MediaServerResponse.isNoCGRegion(servers)) {
                if (MediaServerResponse.isNoTestBandwidthRegion(servers)) {
                    Logger.info("GameLauncher", "no cg region and no need test bandwidth, no need to do network test")
                    requestTicketForServers(params)
                    return null
                }
                Logger.info("GameLauncher", "no cg region and only test bandwidth, do bandwidth test")
                // A network change since the last launch forces a fresh bandwidth measurement.
                params.forceDetect = params.forceDetect || networkChanged
                return detectBandwidth(params).then {
                    reportNetworkTest(params)
                }.then {
                    requestTicketForServers(params)
                }
            }
            params.forceDetect = params.forceDetect || networkChanged
            return detectBandwidth(params).then {
                detectLatency(params, mediaServers)
            }.then {
                reportNetworkTest(params)
            }.then {
                requestTicketForServers(params)
            }
        }

        // Returns null when no ObreVo region exists, so `launch` continues at once. Otherwise the
        // speed test uses a game-specific parameter URL, and a failure only sets FAIL without a
        // message or detail.
        fun detectObreVo(params: LaunchParams, servers: Any?): Deferred? {
            if (MediaServerResponse.hasObreVoRegion(servers)) {
                val gameCode = params.gameCode
                val ret = Deferred()
                ServiceLocator.get(SpeedTestContract::class.java).requestSpeedTest(ApiPaths.format("/api/v2/wl-params?game_code=%s", gameCode), ForwardingListener(ret))
                ret.fail {
                    Logger.warn("GameLauncher", "obrevo network failed")
                    setStatus(LauncherStatus.FAIL)
                }
                return ret
            }
            return null
        }

        fun onTipCancel(dialog: DialogInterface?) {
            // Empty message and current phase, the same as the cancel of the latency tip.
            failWith(status, "", -1, null)
        }

        // An empty region fails with the no-container message. Otherwise it sends an enqueue
        // request and then reports FAIL with QUEUING as the detail status. `queue_p_index` is used
        // only when it is greater than 0, for example 3 is used while 0 or a missing value keeps
        // the default.
        fun onNoContainerRegion(data: JSONObject?, params: LaunchParams, code: Int, region: String?) {
            if (TextUtils.isEmpty(region)) {
                fail(CGApp.resources().getString(R.string.gaming_no_container_error))
            } else {
                val queueParams = QueueParams()
                val index = data!!.optInt("queue_p_index", -1)
                if (index > 0) {
                    queueParams.queueIndex = index
                }
                startQueue(params.activity, params.gameCode, region!!, queueParams)
                failWith(LauncherStatus.QUEUING, String.format("目前游玩人数较多，请稍后重试[%s]", code), code, null)
            }
        }

        // Registers the network listener and enters BANDWIDTH_DETECTING. A pending earlier
        // detection is taken once and its failure is turned into a resolve. Only then does the own
        // detection start. Its failure goes to `handleLauncherError`, which may show a tip or
        // dialog.
        fun detectBandwidth(params: LaunchParams): Deferred {
            registerNetworkListener()
            val ret = Deferred()
            updateStatus(LauncherStatus.BANDWIDTH_DETECTING, null)
            val pending = pendingBandwidthTask
            if (pending == null) {
                ret.resolve(null)
            } else {
                pendingBandwidthTask = null
                pending.fail { ret.resolve(null) }
                pending.then(LauncherCloseCallback(ret))
            }
            return ret.then {
                val detect = startBandwidthDetect(params.isMobile, params.forceDetect)
                detect.fail { handleLauncherError(params, it) }
                detect.then(LauncherStopCallback.INSTANCE)
            }
        }

        fun onRegionDialogCancel() {
            // Cancelling the region choice returns to INIT instead of failing, so listeners get no
            // failure detail.
            updateStatus(LauncherStatus.INIT, null)
        }

        // Uses the cached channel response when it supports gaming and detection is not forced,
        // and resolves true without any request. Otherwise it fetches a speed URL, caches and
        // saves the response and checks it again. Only then does it start a real `SpeedTester`
        // run, whose callback settles `ret`. A failed fetch rejects with `HttpFailure`.
        fun startBandwidthDetect(isMobile: Boolean, force: Boolean): Deferred {
            val selected = if (isMobile) mobileSpeed else pcSpeed
            speedResponse = selected
            if (selected != null) {
                selected.bps = lastBps
            }
            Logger.debug("GameLauncher", "pending start bandwidth detect", force, speedResponse)
            val ret = Deferred()
            val current = speedResponse
            if (current != null && current.isNetworkQualitySupportGaming() && !force) {
                ret.resolve(true)
                return ret
            }
            val request = object : SimpleHttp.GetRequest<SpeedResponse>(ApiPaths.env.apiBase + "/api/v1/speed_url") {
                init {
                    params["game_id"] = ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.GAME_ID)
                    params["game_type"] = if (isMobile) "mobile" else "pc"
                    successListener = SimpleHttp.SuccessListener { speed ->
                        Logger.info("GameLauncher", "last bps:$lastBps")
                        if (isMobile) {
                            mobileSpeed = speed
                        } else {
                            pcSpeed = speed
                        }
                        // Re-selects so `speedResponse` points to the new object and carries
                        // `lastBps`.
                        selectSpeedResponse(this@LauncherRegistry, isMobile)
                        // cache speed data
                        SpeedTestPrefs.saveSpeedResult(speedResponse)
                        val now = speedResponse
                        if (now != null && now.isNetworkQualitySupportGaming() && !force) {
                            ret.resolve(true)
                            return@SuccessListener
                        }
                        Logger.info("GameLauncher", "real start bandwidth detect")
                        bandwidthDetecting = true
                        // The callback gets a new state object for this registry, not `pcState`.
                        SpeedTester.start(speed.speedUrl, BandwidthDetectCallback(LauncherState(this@LauncherRegistry), isMobile, ret))
                    }
                    failListener = SimpleHttp.FailListener { code, msg -> ret.reject(HttpFailure(code, msg)) }
                }
            }
            SimpleHttp.GroupRequest.send(request)
            return ret
        }

        // Requests a ticket for exactly the chosen region, with `manual_region` set in the extra
        // map. An empty choice fails with "msg [code]".
        fun onManualRegion(msg: String?, code: Int, params: LaunchParams, region: String?) {
            if (TextUtils.isEmpty(region)) {
                failWith(status, String.format("%s [%s]", msg, code), code, null)
            } else {
                val regions = ArrayList<String>()
                regions.add(region!!)
                val extra = HashMap<String, Any>()
                extra["manual_region"] = true
                requestTicket(params, regions, extra)
            }
        }

        fun checkActivityInvalid(activity: Activity): Boolean {
            // Has the side effect of moving to FAIL, without a detail, when the activity is gone.
            if (!isActivityAlive(activity)) {
                updateStatus(LauncherStatus.FAIL, null)
                return true
            }
            return false
        }

        fun onRegionSelectCancel() {
            // Same effect as `onRegionDialogCancel`.
            updateStatus(LauncherStatus.INIT, null)
        }

        // Resolves through `startAction`, either at once or from a dialog listener. A different
        // game playing shows a switch tip, or with tips disabled requests an order for it and
        // continues. Queueing the same game shows the queue dialog and leaves `ret` unresolved.
        // Queueing another game shows a switch tip. A ticket held for another game is destroyed
        // over the push socket before continuing.
        fun checkPlayingConflict(activity: Activity, gameInfo: GameInfo): Deferred {
            val ret = Deferred()
            val checkUtil = GameCheckUtil.instance
            val startAction = LauncherStartAction(ret)
            val playing = ServiceLocator.getNamed("gaming", GamePlayingService::class.java).playingLiveData.value
            val builder: SpannableStringBuilder
            val listener: View.OnClickListener
            if (playing != null) {
                if (!isSameString(gameInfo.gameCode, playing.gameCode)) {
                    if (!MiniV1Config.INSTANCE.getBoolean("mini", "disable_change_device_tips", false)) {
                        builder = SpannableStringBuilder(formatString(R.string.gaming_playing_change_tip, playing.gameName))
                        val gameName = playing.gameName
                        if (!gameName.isNullOrEmpty()) {
                            // The highlight spans the first `gameName.length` characters of the
                            // formatted tip.
                            builder.setSpan(ForegroundColorSpan(getColorRes(R.color.default_highlight_color)),
                                    0, playing.gameName.length, 17)
                        }
                        listener = OnGameClickListener(playing, startAction)
                        checkUtil.showChangeTip(activity, builder, listener)
                        return ret
                    }
                    // stop current game and start new
                    ServiceLocator.get(PaymentContract::class.java).requestOrder(playing.gameCode, null, null)
                }
            } else {
                val queue = ServiceLocator.getNamed("gaming", GamePlayingService::class.java).queueLiveData.value
                if (queue != null) {
                    if (isSameString(gameInfo.gameCode, queue.gameCode)) {
                        // 当前排队游戏
                        GameQueueResultDialog(queue, activity).show()
                        return ret
                    }
                    builder = SpannableStringBuilder(formatString(R.string.gaming_queuing_change_tip, queue.gameName))
                    val gameName = queue.gameName
                    if (!gameName.isNullOrEmpty()) {
                        builder.setSpan(ForegroundColorSpan(getColorRes(R.color.default_highlight_color)),
                                0, queue.gameName.length, 17)
                    }
                    listener = OnPushClickListener(startAction)
                    checkUtil.showChangeTip(activity, builder, listener)
                    return ret
                }
                val ticket = ServiceLocator.getNamed("gaming", GamePlayingService::class.java).ticketLiveData.value
                if (ticket != null && !isSameString(gameInfo.gameCode, ticket.gameCode)) {
                    val push = ServiceLocator.getNamed("push", SocketContract::class.java)
                    val destroyTicket = DestroyTicketRequest().toString()
                    push.send(destroyTicket)
                }
            }
            startAction.invoke()
            return ret
        }

        // Resolves with the low-quality choice. The dialog or remembered value is used only on
        // non-Wi-Fi, 1080-capable devices whose game offers a selectable Blu-ray option. Every
        // other case stores and resolves false. The dialog cannot be cancelled, so only its two
        // buttons resolve `ret`.
        fun selectQuality(activity: Activity, gameInfo: GameInfo): Deferred {
            val ret = Deferred()
            val result: Boolean?
            if (!NetworkMonitor2.INSTANCE.isWifi() && DevicesUtils.isSupport1080(AppContext.context())) {
                val bluray = gameInfo.bluray
                if (bluray != null && bluray.selectable) {
                    // Registered here so that a later network change forgets the remembered
                    // choice.
                    registerNetworkListener()
                    val remembered = rememberedLowQuality
                    if (remembered == null) {
                        // 弹窗选择画质
                        val dialog = BaseDialog(activity, CommonUiR.style.AppTheme_DialogTheme)
                        dialog.contentView = LayoutInflater.from(activity).inflate(R.layout.gaming_select_quality_dialog, null)
                        dialog.cornerRadius = dp(4)
                        dialog.windowMode = BaseDialog.WindowMode.WRAP
                        dialog.create()
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        val box = dialog.findViewById<CheckBox>(R.id.remember_cb)!!
                        setClickListener(dialog.findViewById<View>(R.id.dialog_cancel), View.OnClickListener {
                            onLowQualityChosen(gameInfo, dialog, ret, it)
                        })
                        setClickListener(dialog.findViewById<View>(R.id.dialog_sure), View.OnClickListener {
                            onNormalQualityChosen(gameInfo, dialog, ret, it)
                        })
                        dialog.onDismiss = { onQualityDialogDismiss(box, gameInfo, it) }
                        dialog.show()
                        return ret
                    }
                    // 根据保存缓存设置
                    gameInfo.useLowQuality = remembered
                    // Resolves with the remembered value, for example true when the user last
                    // chose low quality and ticked "remember".
                    result = rememberedLowQuality
                } else {
                    gameInfo.useLowQuality = false
                    result = false
                }
            } else {
                gameInfo.useLowQuality = false
                result = false
            }
            ret.resolve(result)
            return ret
        }

        fun afterPendingLatency(params: LaunchParams, servers: List<MediaServerResponse>?, previous: Any?): Any? {
            // Runs after any pending latency task has settled, and does not ignore a failing
            // result.
            return runLatencyDetect(params, servers, false)
        }

        // Resolves at once unless the device is on cellular and the reminder switch is on.
        // Reminder type 1 shows a dialog, or only a toast when the user chose "no remind" earlier
        // the same day. Other types resolve and show a long toast.
        fun checkMobileNetwork(activity: Activity, gameInfo: GameInfo): Deferred {
            val ret = Deferred()
            if (NetworkMonitor2.INSTANCE.isCellular()) {
                val config = MiniV1Config.INSTANCE
                if (config.getBoolean("mini", "traffic_remind_switch", false)) {
                    (AppContext.reporter() as ReporterImpl).report("mini_use_net_pop", null)
                    val name = firstNotEmpty(MiniV1Config.INSTANCE.getString("mini", "name", null), gameInfo.gameName)
                    var tips: CharSequence = formatString(R.string.gaming_use_mobile_network_tips_param, name)
                    val customTips: CharSequence? = MiniV1Config.INSTANCE.getString("mini", "cellular_start_game_text", null)
                    val highlight = MiniV1Config.INSTANCE.getString("mini", "cellular_start_game_highlight_text", null)
                    // The configured text replaces the default tip, and the comma-separated
                    // highlight words are then marked in whichever text is used.
                    if (customTips != null) {
                        tips = customTips
                    }
                    if (highlight != null) {
                        val words = Pattern.compile(",").split(highlight)
                        if (words.isNotEmpty()) {
                            tips = CommonUtils.highlight(tips.toString(), words)
                        }
                    }
                    if (MiniV1Config.INSTANCE.getInt("mini", "traffic_remind_type", 1) == 1) {
                        // The suppression lasts until the calendar day of the stored time ends,
                        // and the default of 0 is never today.
                        if (DateUtils.isToday(PrestartPrefs.prefs.getLong("gaming_no_remind_date", 0L))) {
                            CommonUtils.showToast(R.string.gaming_toast_tips_when_mobile_network)
                            ret.resolve(null)
                        } else {
                            val dialog = GameMobileNetworkRemindDialog(activity)
                            dialog.message = tips
                            dialog.title = getStringRes(R.string.gaming_current_using_mobile_network)
                            dialog.onNoRemindChanged = { checked ->
                                if (checked) {
                                    PrestartPrefs.prefs.edit().putLong("gaming_no_remind_date", System.currentTimeMillis()).apply()
                                }
                            }
                            dialog.onConfirm = { ret.resolve(null) }
                            dialog.onCancel = {
                                fail(null)
                                ret.reject(null)
                            }
                            dialog.show()
                        }
                    } else {
                        ret.resolve(null)
                        Toast.makeText(activity, MiniV1Config.INSTANCE.getString("mini", "cellular_top_toast_content",
                                getStringRes(PluginR.string.general_cellular_top_toast_content)), Toast.LENGTH_LONG).show()
                    }
                    return ret
                }
            }
            ret.resolve(null)
            return ret
        }

        // Relaunches from the server fetch on, with detection forced and the 1250 auto-retry
        // disabled. `view` is unused.
        fun onRetryNetworkTest(params: LaunchParams, view: View?) {
            val retry = params.copy()
            retry.forceDetect = true
            retry.retryOnUpdate = false
            launch(retry)
            (AppContext.reporter() as ReporterImpl).report("mini_speed_failed_refresh", null)
        }

        // Builds the JSON that both the ticket request and pre-start encrypt or send. It includes
        // regions, screen size, encoders (also split on commas into `codecs`), decoder and an
        // extra object with identity, 1080 support, bandwidth, test details, method, quality and
        // display data. A JSON error leaves a partly filled body.
        fun buildTicketBody(params: LaunchParams, regions: List<String>, extra: Map<String, Any?>?): JSONObject {
            val size = ScreenUtils.screenSize(params.activity)
            val body = JSONObject()
            try {
                val encoders = DevicesUtils.encoders(AppContext.context())
                body.put("regions", JSONArray(regions))
                body.put("game_code", params.gameCode)
                body.put("width", size.x)
                body.put("height", size.y)
                body.put("encoders", encoders)
                body.put("codecs", JSONArray(Pattern.compile(",").split(encoders)))
                body.put("apk_decoder", DevicesUtils.apkDecoder())
                // Caller-supplied extra entries, such as `manual_region` or `game_id`, share one
                // object with the fields added below.
                val extraJson = if (extra == null) JSONObject() else JSONObject(extra)
                extraJson.put("app_channel", ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.APP_CHANNEL))
                extraJson.put("uni_udid", ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.UNI_UDID))
                extraJson.put("support_1080", DevicesUtils.isSupport1080(AppContext.context()))
                val speed = speedResponse
                if (speed != null) {
                    extraJson.put("bandwidth", speed.getBytePreSeconds())
                }
                val details = networkTestDetails()
                // With no server list the value is null, and `org.json` then removes the key
                // instead of storing null.
                extraJson.put("network_test_info_list", if (details == null) null else JSONArray(details))
                extraJson.put("network_test_method", networkTestMethod)
                // 带宽不通过时需要低画质
                if (params.useLowQuality) {
                    // Added only when true, so it is absent instead of false.
                    extraJson.put("use_low_quality", true)
                }
                extraJson.put("dpi", DevicesUtils.dpi(CGApp.context()))
                extraJson.put("resolution", DevicesUtils.resolution(CGApp.context()))
                if (ServiceLocator.get(PlatformContract::class.java).getLoginImpl() == LoginImpl.UNI_SDK) {
                    extraJson.put("cloud_init", ServiceLocator.get(PlatformContract::class.java).getConfigValue(ConfigKey.CLOUD_INIT))
                }
                val obreVoResult = params.obreVoResult
                if (obreVoResult != null) {
                    extraJson.put("wl_speed_test", obreVoResult.json)
                }
                body.put("extra", extraJson)
            } catch (e: JSONException) {
                Logger.printStack("GameLauncher", e)
            }
            return body
        }

        // Background pre-start. An empty list does nothing. Otherwise it stores the list, runs
        // latency detection and passes the measured list to `preStart`. No status changes, and the
        // params use normal quality and no Blu-ray.
        fun onPreStartServers(activity: Activity, gameCode: String, gameType: String?, servers: MediaServerResponse.MediaServerResponses) {
            if (!servers.isEmpty()) {
                mediaServers = servers
                networkTestMethod = NetworkTestUtils.getNetworkTestMethod(servers)
                val params = LaunchParams(activity, gameCode, isMobileType(gameType), false, false)
                latencyTester.runLatencyDetect(servers, NetworkLatencyTester.LatencyCallback { list, _ -> preStart(params, list) })
            }
        }

        // Parses the height from "width*height", so "1280*720" gives 720. Null, malformed or
        // non-numeric values give `Int.MAX_VALUE` so such servers sort last.
        fun resolutionHeight(response: MediaServerResponse?): Int {
            if (response != null) {
                val resolutionType = response.resolutionType
                if (resolutionType != null) {
                    val parts = Pattern.compile("\\*").split(resolutionType)
                    if (parts.size == 2) {
                        val height = parts[1]
                        if (!TextUtils.isEmpty(height)) {
                            try {
                                return Integer.parseInt(height)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
            return Int.MAX_VALUE
        }

        // Width counterpart of `resolutionHeight`: "1280*720" gives 1280, and unparsable values
        // give `Int.MAX_VALUE`.
        fun resolutionWidth(response: MediaServerResponse?): Int {
            if (response != null) {
                val resolutionType = response.resolutionType
                if (resolutionType != null) {
                    val parts = Pattern.compile("\\*").split(resolutionType)
                    if (parts.size == 2) {
                        val width = parts[0]
                        if (!TextUtils.isEmpty(width)) {
                            try {
                                return Integer.parseInt(width)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
            return Int.MAX_VALUE
        }

        // Sends the ticket request and returns the request object. On success it reports SUCCESS
        // first, and then computes quality, bandwidth, preferred operator and ticket size before
        // starting the runtime, which may still fail afterwards. Failures go to
        // `handleTicketError`.
        fun requestTicket(params: LaunchParams, regions: List<String>, extra: Map<String, Any?>?): SimpleHttp.BaseRequest<TicketResponse> {
            val ticketBody = buildTicketBody(params, regions, extra)
            val request = object : SimpleHttp.HttpRequest<TicketResponse>(ApiPaths.env.apiBase + "/api/v2/tickets") {
                init {
                    body = ticketBody.toString()
                    timeout *= 3
                    successListener = SimpleHttp.SuccessListener { response ->
                        notifyStatus(this@LauncherRegistry, LauncherStatus.SUCCESS)
                        val launcher = this@LauncherRegistry
                        val speed = launcher.speedResponse
                        var finalQuality: String? = "bluray"
                        // Quality starts from the speed result for the chosen region's resolution,
                        // or "bluray" without one.
                        var quality: String? = if (speed != null) {
                            speed.getQuality(MediaServerResponse.getResolutionType(launcher.mediaServers, response.region))
                        } else {
                            "bluray"
                        }
                        // Downgraded when the user has no Blu-ray. When Blu-ray is enabled for
                        // free, `finalQuality` stays "bluray" regardless. For example, speed
                        // "bluray" without `hasBluray` and free Blu-ray off gives "high".
                        if ("bluray" == quality && !params.hasBluray) {
                            quality = "high"
                        }
                        if (!MibeTix.isBluRayEnabled()) {
                            finalQuality = quality
                        }
                        // The bad-network "enter anyway" path overrides everything with "low".
                        if (params.useLowQuality && MibeTix.isSpeedTestTipsEnabled()) {
                            Logger.info("GameLauncher", "quality from bad network")
                            finalQuality = "low"
                        }
                        Logger.info("GameLauncher", "start quality:$finalQuality")
                        response.quality = finalQuality
                        val current = launcher.speedResponse
                        // Falls back to the saved bandwidth when no speed result exists.
                        response.bandwidth = if (current != null) current.getBytePreSeconds() else SpeedTestPrefs.getBandwidth()
                        response.preferOperator = NetworkTestUtils.findBestRegionIndex(launcher.mediaServers, response.region ?: "")
                        // Records the size sent in the ticket body so the runtime knows what was
                        // requested.
                        response.ticketWidth = ticketBody.optInt("width")
                        response.ticketHeight = ticketBody.optInt("height")
                        launcher.launchRuntime(params.activity, response)
                    }
                    failDataListener = SimpleHttp.FailDataListener { code, msg, data ->
                        handleTicketError(this@LauncherRegistry, params, code, msg, data)
                    }
                }
            }
            SimpleHttp.GroupRequest.send(request)
            return request
        }

        // Fails when the activity is finishing. A mobile game for a user without awards, VIP, mini
        // VIP or free status, on a non-free game, fails with 1208 and a no-time dialog. A game
        // already running with the same code and a gateway is reconnected directly. Anything else
        // starts the full `launch`.
        fun onUserInfo(activity: Activity, gameType: String?, gameInfo: GameInfo, gameCode: String, useLowQuality: Boolean,
                userInfo: UserInfoResponse) {
            if (activity.isFinishing) {
                updateStatus(LauncherStatus.FAIL, null)
                return
            }
            // 排除免费游戏，排除vip用户，进入体验时间已经为0时，不能开始游戏
            if (isMobileType(gameType) && !userInfo.isAwards() && !userInfo.isMiniVip() && !userInfo.isVip() && !userInfo.isFree()
                    && !gameInfo.isFree()) {
                val cancelHandle = CancelHandle()
                // The failure is sent before the dialog, and the dialog's buttons use the same
                // cancel handle.
                failWith(status, "体验时长已用完或会员已过期", 1208, cancelHandle)
                if (MibeTix.isAttractFlowEnabled()) {
                    AttractFlowUtil.showAttractFlowDialog(activity)
                } else {
                    val dialog = MessageDialog(activity)
                    dialog.setMessage(R.string.gaming_start_game_no_time)
                    dialog.setPositive(R.string.gaming_obtain_more_time, LauncherActivityClickListener(this, activity, cancelHandle))
                    dialog.setNegative(R.string.common_cancel) { cancelHandle.onCancel() }
                    dialog.show()
                }
                return
            }
            // 如果蓝光免费，则强制启用
            val hasBluray: Boolean
            // Blu-ray counts as available when the user has it or when free Blu-ray is enabled.
            // Otherwise it depends on the game supporting it.
            if (!userInfo.bluray && !MibeTix.isBluRayEnabled()) {
                val bluray = gameInfo.bluray
                hasBluray = bluray != null && bluray.supported
            } else {
                hasBluray = true
            }
            Logger.info("GameLauncher", "has blu-ray:$hasBluray")
            QualityHelper.setHasBluray(hasBluray)
            val params = LaunchParams(activity, gameCode, isMobileType(gameType), useLowQuality, hasBluray)
            val playing = userInfo.GamePlaying
            // Reconnect applies only to the same game code and only when the user info carries a
            // gateway URL.
            if (playing != null && !TextUtils.isEmpty(userInfo.gatewayUrl) && playing.gameCode == gameCode) {
                // A game still shutting down aborts the start with the frequency error message and
                // `defaultErrorCode`.
                if (userInfo.isGameExiting()) {
                    Logger.warn("GameLauncher", "game quiting, abort start game process")
                    val msg = CGApp.resources().getString(R.string.common_too_frequent_error)
                    failWith(status, msg, defaultErrorCode, null)
                    return
                }
                Logger.debug("GameLauncher", "already gaming, start exist game", gameCode)
                val ticket = TicketResponse()
                ticket.gatewayUrl = userInfo.gatewayUrl
                val last = userInfo.GamePlaying
                ticket.gameType = last.gameType
                ticket.region = last.region
                ticket.regionName = last.regionName
                ticket.gameCode = gameCode
                if (last.resolution != null) {
                    val detail = TicketResponse.LockDetail()
                    ticket.lockDetail = detail
                    val lock = userInfo.GamePlaying.resolution
                    detail.width = lock.width
                    detail.height = lock.height
                }
                val lastSize = userInfo.GamePlaying.lastResolution
                if (lastSize != null) {
                    ticket.lastWidth = lastSize.width
                }
                // The last lock resolution, formatted as "width*height" (or null), selects which
                // saved per-resolution quality applies.
                val qualityKey = ResolutionType.of(last.resolution?.let { "${it.width}*${it.height}" }).res
                var lastQuality: String? = SpeedTestPrefs.getQuality(qualityKey)
                Logger.info("GameLauncher", "get last quality, " + qualityKey + "=" + lastQuality)
                var finalQuality: String? = "bluray"
                // With no saved quality, the default is "bluray" or "high" depending on Blu-ray
                // access.
                if (TextUtils.isEmpty(lastQuality)) {
                    lastQuality = if (hasBluray) "bluray" else "high"
                    Logger.info("GameLauncher", "last quality empty, use default")
                }
                // free mini mode bluray
                if (MibeTix.isBluRayEnabled()) {
                    Logger.info("GameLauncher", "quality from free blu-ray")
                } else {
                    finalQuality = lastQuality
                }
                // A previous "enter anyway" on a bad network keeps reconnects at low quality while
                // tips stay enabled.
                if (SpeedTestPrefs.lastTestFailed() && MibeTix.isSpeedTestTipsEnabled()) {
                    Logger.info("GameLauncher", "quality from bad network")
                    finalQuality = "low"
                }
                ticket.quality = QualityHelper.adjustQuality(finalQuality, ticket.getHeight())
                launchRuntime(activity, ticket)
            } else {
                launch(params)
            }
        }

        // Fails without a detail when the activity is finishing or when no region is available
        // from the server list. Otherwise it requests a ticket for those regions with no extra
        // map.
        fun requestTicketForServers(params: LaunchParams): SimpleHttp.BaseRequest<TicketResponse>? {
            if (params.activity.isFinishing) {
                updateStatus(LauncherStatus.FAIL, null)
                return null
            }
            val regions = MediaServerResponse.getRegion(mediaServers)
            if (regions.isEmpty()) {
                Logger.error("GameLauncher", "nothing to report,did you latencyDetect?")
                updateStatus(LauncherStatus.FAIL, null)
                return null
            }
            return requestTicket(params, regions, null)
        }

        // `HttpFailure` fails with its code. `BadNetworkState` shows the tip or the retry dialog.
        // Other error types produce no status change here.
        fun handleLauncherError(params: LaunchParams, error: Any?) {
            Logger.error("GameLauncher", "handle launcher error:$error")
            if (error is HttpFailure) {
                failWithCode(error.code, error.message, null)
            } else if (error is BadNetworkState) {
                if (MibeTix.isSpeedTestTipsEnabled()) {
                    val servers = mediaServers
                    val best: MediaServerResponse?
                    if (servers != null && !servers.isEmpty()) {
                        val list = ArrayList<MediaServerResponse>(mediaServers!!.size)
                        list.addAll(mediaServers!!)
                        // The second sort is stable, so the final order is by height with width
                        // breaking ties. For example, 1920*1080 and 1280*720 give 1280*720 first,
                        // and unparsable entries go last.
                        Collections.sort(list) { first, second -> resolutionWidth(first) - resolutionWidth(second) }
                        Collections.sort(list) { first, second -> resolutionHeight(first) - resolutionHeight(second) }
                        best = if (list.isNotEmpty()) list[0] else null
                    } else {
                        best = null
                    }
                    showBadNetworkTip(best, params, false, lastBps, View.OnClickListener {
                        (AppContext.reporter() as ReporterImpl).report("mini_speed_failed_startgame", null)
                        // Entering anyway forces detection and low quality. It re-runs latency
                        // with failures ignored and marks the test as failed, then reports before
                        // `LaunchOpCallback` continues.
                        params.forceDetect = true
                        params.useLowQuality = true
                        runLatencyDetect(params, mediaServers, true).then {
                            Logger.info("GameLauncher", "SpeedTestNotPass by bandwidth")
                            SpeedTestPrefs.setLastTestFailed(true)
                            reportNetworkTest(params)
                        }.then(LaunchOpCallback(this, params))
                    }, DialogInterface.OnCancelListener { onTipCancel(it) })
                } else {
                    // Uses the bandwidth and latency flag carried by the error, not `lastBps`.
                    showBadNetworkDialog(firstPingServer(), params, error.latencyDetected, error.bitsPerSecond)
                }
            }
        }

        fun onReportFail(deferred: Deferred, code: Int, msg: String?) {
            // Fails with the upload's code, then rejects so the ticket step is not reached.
            failWithCode(code, msg, null)
            deferred.reject(null)
        }

        fun isActive(): Boolean {
            // INIT, FAIL and SUCCESS count as idle, so a new `startGame` is accepted only in those
            // states.
            val current = status
            return current == LauncherStatus.PENDING || current == LauncherStatus.BANDWIDTH_DETECTING
                    || current == LauncherStatus.PENDING_TICKET
                    || current == LauncherStatus.LATENCY_DETECTING
                    || current == LauncherStatus.QUEUING
        }

        fun isMobileType(gameType: String?): Boolean {
            // Exact, case-sensitive match.
            return "mobile" == gameType || "cloud-mobile" == gameType
        }

        fun failWithCode(code: Int, msg: String?, cancelHandle: CancelHandle?) {
            // Appends the code in brackets using `Locale.US`, so digits are never localized. A
            // null `msg` is printed as "null".
            failWith(status, String.format(Locale.US, "%s[错误#%s]", msg, code), code, cancelHandle)
        }

        fun setStatus(newStatus: LauncherStatus) {
            updateStatus(newStatus, null)
        }

        fun failWith(failStatus: LauncherStatus, msg: String?, code: Int, cancelHandle: CancelHandle?) {
            // The detail records the phase passed in, while listeners receive the status FAIL.
            val detail = LauncherDetail(failStatus, mediaServers, speedResponse, msg, code)
            detail.cancelHandle = cancelHandle
            updateStatus(LauncherStatus.FAIL, detail)
        }

        // Stops when the activity is gone. Confirmation resolves directly, and otherwise a confirm
        // dialog resolves once the user accepts it there.
        fun onConfirmResult(activity: Activity, deferred: Deferred, gameInfo: GameInfo, confirmed: Boolean) {
            if (checkActivityInvalid(activity)) {
                return
            }
            if (confirmed) {
                deferred.resolve(null)
            } else {
                GameConfirmDialog(activity, gameInfo) {
                    deferred.resolve(null)
                    Unit
                }.show()
            }
        }

        fun mobileQualityStep(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            // Pipeline adapter that ignores the previous result and returns the quality
            // `Deferred`.
            return selectQuality(activity, gameInfo)
        }

        fun pcConflictStep(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            // Pipeline adapter for the conflict check, ignoring the previous result.
            return checkPlayingConflict(activity, gameInfo)
        }

        fun pcQualityStep(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            // Same adapter as `mobileQualityStep`, used by the non-mobile chain.
            return selectQuality(activity, gameInfo)
        }

        override fun isBusy(): Boolean {
            // `keepBusy` keeps the launcher busy even in INIT, FAIL or SUCCESS.
            return isActive() || keepBusy
        }

        fun mobileConflictStep(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            // Same adapter as `pcConflictStep`, used by the mobile chain.
            return checkPlayingConflict(activity, gameInfo)
        }

        // Registers at most one listener. A network change forces the next bandwidth detection,
        // forgets the remembered quality and empties both latency caches, so the next latency run
        // measures again.
        fun registerNetworkListener() {
            if (networkListener == null) {
                val listener = object : NetworkMonitor2.Listener {
                    override fun onNetworkChanged() {
                        networkChanged = true
                        rememberedLowQuality = null
                        val tester = latencyTester
                        tester.udpResults.clear()
                        tester.latencyCache.clear()
                    }

                    override fun onNetworkConnected() {}

                    override fun onNetworkDisconnected() {}
                }
                networkListener = listener
                NetworkMonitor2.INSTANCE.register(listener)
            }
        }

        // Does nothing when `duration` is 0 or `to` is not above `from`. `onFinish` only clears
        // the field and does not emit `to`, so the next phase or a final status moves the bar on.
        fun startProgress(progressStatus: LauncherStatus, duration: Int, from: Int, to: Int) {
            if (duration != 0 && to > from) {
                progressTimer?.cancel()
                progressTimer = object : CountDownTimer(duration.toLong(), 100L) {
                    override fun onFinish() {
                        progressTimer = null
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        // Linear interpolation with integer division. For a PENDING run of 3000 ms
                        // from 0 to 10, 1500 ms remaining gives 10 × 1500 / 3000 + 0 = 5.
                        val progress = (to - from) * (duration - millisUntilFinished).toInt() / duration + from
                        for (listener in listeners) {
                            listener.onStatusChanged(progressStatus, progress, null)
                        }
                    }
                }.start()
            }
        }

        // Returns null only when no server list exists. Servers marked `noSpeedTest` are skipped,
        // so the list can also be empty.
        fun networkTestDetails(): List<Map<String, Any?>>? {
            val servers = mediaServers ?: return null
            val list = ArrayList<Map<String, Any?>>()
            for (response in servers) {
                if (!response.noSpeedTest) {
                    val map = HashMap<String, Any?>()
                    map["region"] = response.region
                    map["delay"] = response.latencyMs
                    map["scores"] = response.getScores()
                    map["scores_detail"] = response.getRawData()
                    list.add(map)
                }
            }
            return list
        }

        // First server with a non-empty ping URL, in the current list order. After latency
        // detection that order is sorted by latency. Returns null when none has one.
        fun firstPingServer(): MediaServerResponse? {
            val servers = mediaServers
            if (servers != null && !servers.isEmpty()) {
                for (response in servers) {
                    if (TextUtils.isEmpty(response.pingUrl)) {
                        continue
                    }
                    return response
                }
                return null
            }
            return null
        }
    }
}
