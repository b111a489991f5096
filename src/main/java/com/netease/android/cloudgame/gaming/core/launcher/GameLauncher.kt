package com.netease.android.cloudgame.gaming.core.launcher

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import app.lib.core.common.activity.ActivityChecker
import app.lib.core.common.app.AppContext
import app.lib.core.common.async.AsyncRunner
import app.lib.core.common.config.LocalStore
import app.lib.core.common.config.RemoteConfig
import app.lib.core.common.gaming.download.DownloadConfig
import app.mini.download.MiniDownloadData
import app.lib.core.common.gaming.launch.QualityHelper
import app.gaming.launch.BadNetworkState
import app.gaming.launch.BandwidthDetectCallback
import app.lib.core.common.gaming.launch.helper.BandwidthPendingCallback
import app.lib.core.common.gaming.launch.helper.FailureCallbackWrapper
import app.gaming.launch.ForwardingListener
import app.lib.core.common.gaming.launch.helper.GameCheckUtil
import app.gaming.launch.HighGamePowerRequest
import app.gaming.launch.HttpFailure
import app.lib.core.common.gaming.launch.helper.LatencyPendingCallback
import app.gaming.launch.LaunchOpCallback
import app.gaming.launch.LaunchResultCallback
import app.gaming.launch.LaunchWithConfigAction
import app.gaming.launch.LauncherActivityClickListener
import app.gaming.launch.LauncherErrorCallback
import app.gaming.launch.LauncherStartAction
import app.lib.core.common.gaming.launch.helper.MediaServerHelper
import app.gaming.launch.NetworkLatencyTester
import app.gaming.launch.OnGameClickListener
import app.gaming.launch.OnPushClickListener
import app.lib.core.common.gaming.launch.helper.PassThroughStep
import app.gaming.launch.PrestartPrefs
import app.gaming.launch.PushResponseHandler
import app.gaming.launch.ResponseCallbackWrapper
import app.gaming.launch.RunnableCancelListener
import app.gaming.launch.RunnableCancelListenerAlt
import app.gaming.launch.SpeedTestPrefs
import app.gaming.launch.TrialGameRemainRequest
import app.lib.core.common.gaming.state.GameStateViewModel
import app.lib.core.common.gaming.state.TrialTimeResultCallback
import app.lib.core.common.gaming.state.TrialTimeTask
import app.lib.core.common.gaming.state.TrialTimeViewModel
import app.gaming.queue.GameQueueResultDialog
import app.log.Logger
import app.lib.core.common.network.ApiUrls
import app.lib.core.common.network.NetworkChangeListener
import app.lib.core.common.network.NetworkMonitor
import app.lib.core.common.plugin.PluginManager
import app.lib.core.common.plugin.api.AccountManager
import app.lib.core.common.plugin.api.model.GameInfo
import app.lib.core.common.plugin.api.model.QueueParams
import app.lib.core.common.plugin.api.service.ConfigService
import app.lib.core.common.plugin.api.service.GameService
import app.lib.core.common.plugin.api.service.MiniService
import app.lib.core.common.plugin.api.service.PushService
import app.lib.core.common.plugin.api.service.UserService
import app.lib.core.common.plugin.api.service.ObreVoService
import app.lib.core.common.plugin.api.toast.TopToastData
import app.lib.core.common.speed.SpeedTester
import app.lib.core.common.toast.TopToastManagerImpl
import app.lib.core.common.toast.TopToasts
import app.lib.core.common.ui.dialog.CustomDialog
import app.lib.core.common.ui.dialog.MessageDialog
import app.lib.core.common.util.Deferred
import app.lib.core.common.util.NetworkUtils
import app.lib.core.common.util.ScreenUtils
import app.lib.core.common.util.TimeUtils
import app.lib.core.remote.push.request.RequestDestroyTicket
import app.lib.core.remote.push.request.RequestQueue
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.R as CommonUiR
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.config.MibeTix
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.MobileActivity
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.net.MediaServerResponse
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

abstract class GameLauncher {

    class LaunchParams(
        @JvmField var activity: Activity,
        @JvmField var gameCode: String,
        @JvmField var isMobile: Boolean,
        @JvmField var useLowQuality: Boolean,
        @JvmField var hasBluray: Boolean
    ) {
        @JvmField var forceDetect = false
        @JvmField var retryOnUpdate = true

        // 微联测速
        @JvmField var obreVoResult: ObreVoService.SpeedResult? = null

        // copies everything except the ObreVo result
        fun copy(): LaunchParams {
            val ret = LaunchParams(activity, gameCode, isMobile, useLowQuality, hasBluray)
            ret.forceDetect = forceDetect
            ret.retryOnUpdate = retryOnUpdate
            return ret
        }
    }

    interface CancelCallback {
        fun onCancel()
    }

    open class CancelHandle : CancelCallback {
        @JvmField var delegate: CancelCallback? = null

        override fun onCancel() {
            val callback = delegate
            callback?.onCancel()
        }
    }

    class LauncherDetail(
        @JvmField val status: LauncherStatus,
        list: List<MediaServerResponse>?,
        response: SpeedResponse?,
        @JvmField val message: String?,
        @JvmField var code: Int
    ) {
        @JvmField var cancelHandle: CancelHandle? = null
    }

    companion object {
        @JvmField
        val instance: GameLauncher = LauncherRegistry()

        @JvmField
        var defaultErrorCode = -2
    }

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
        fun onStatusChanged(status: LauncherStatus, progress: Int, detail: LauncherDetail?)
    }

    abstract fun startQueue(activity: Activity, gameCode: String, region: String, queueParams: QueueParams)

    abstract fun isBusy(): Boolean

    class LauncherRegistry : GameLauncher() {
        @JvmField var speedResponse: SpeedResponse? = null
        @JvmField var mobileSpeed: SpeedResponse? = null
        @JvmField var pcSpeed: SpeedResponse? = null
        @JvmField var mediaServers: List<MediaServerResponse>? = null
        @JvmField var progressTimer: CountDownTimer? = null
        @JvmField var pushHandler: PushResponseHandler? = null
        @JvmField val listeners: HashSet<LauncherStatusListener> = HashSet(2)
        @JvmField var status: LauncherStatus = LauncherStatus.INIT
        @JvmField var networkTestMethod: String = "ping"
        @JvmField var networkChanged = false
        @JvmField var rememberedLowQuality: Boolean? = null

        // 网络改变监听
        @JvmField var networkListener: NetworkChangeListener? = null
        @JvmField var adjustStarted = false
        @JvmField var qualityUpdated = false
        @JvmField var reconnectTipShown = false
        @JvmField var pendingBandwidthTask: Deferred? = null
        @JvmField var pendingLatencyTask: Deferred? = null
        @JvmField val latencyTester: NetworkLatencyTester
        @JvmField var keepBusy = false
        @JvmField var lastBps: Long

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
            val info = NetworkMonitor.instance.activeNetwork()
            if (info != null) {
                currentNetwork = String.format("%s[%s]", info.typeName ?: "", info.subtypeName ?: "")
            }
            // reuse the saved bandwidth only if it was measured on the same network within the last six hours
            lastBps = (if (savedNetwork == currentNetwork
                    && Math.abs(System.currentTimeMillis() - SpeedTestPrefs.prefs.getLong("test_time", 0L)) <= 21600000)
                SpeedTestPrefs.lastBandwidth() else 0L) * 8L
            Logger.info("GameLauncher", "last valid bps:$lastBps")
            SpeedTester.hooks.latencyHook = NetworkLatencyTester::latencyHook
            SpeedTester.hooks.scoreHook = NetworkLatencyTester::scoreHook
        }

        companion object {
            @JvmStatic
            fun onLowQualityChosen(gameInfo: GameInfo, dialog: CustomDialog, deferred: Deferred, view: View?) {
                gameInfo.useLowQuality = true
                dialog.dismiss()
                deferred.resolve(true)
            }

            @JvmStatic
            fun onNormalQualityChosen(gameInfo: GameInfo, dialog: CustomDialog, deferred: Deferred, view: View?) {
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
                if (!ActivityChecker.instance.isAlive(params.activity)) {
                    failStatus = launcher.status
                    failMsg = String.format("%s [%s]", msg, code)
                } else {
                    if (code == 1250 && params.retryOnUpdate) {
                        launcher.mediaServers = null
                        launcher.speedResponse = null
                        launcher.mobileSpeed = null
                        launcher.pcSpeed = null
                        launcher.lastBps = 0L
                        val retry = params.copy()
                        retry.forceDetect = true
                        retry.retryOnUpdate = false
                        launcher.launch(retry)
                        return
                    }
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
                        if ((region ?: "") != (queueOutRegion ?: "")) {
                            val fastestRegion = data?.optString("fastest_region")
                            val fastestQueueOutRegion = data?.optString("fastest_queue_out_region")
                            checkUtil.showRegionSelect(activity, fastestRegion, { onRegion.invoke(region) },
                                    fastestQueueOutRegion, { onRegion.invoke(queueOutRegion) },
                                    RunnableCancelListenerAlt(onCancel))
                            return
                        }
                        onRegion.invoke(region)
                        return
                    }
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
                launcher.failWith(failStatus, failMsg, code, null)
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
                val last: Deferred.Step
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
                    last = Deferred.Step { launcher.startMobileStep(activity, gameInfo, it) }
                } else {
                    pipeline = launcher.checkMobileNetwork(activity, gameInfo).then {
                        launcher.pcConflictStep(activity, gameInfo, it)
                    }.then {
                        launcher.pcQualityStep(activity, gameInfo, it)
                    }
                    last = Deferred.Step { launcher.startPcStep(activity, gameInfo, it) }
                }
                pipeline.then(last)
            }

            @JvmStatic
            fun checkGameLimit(launcher: LauncherRegistry, activity: Activity, gameInfo: GameInfo, deferred: Deferred) {
                if (!launcher.checkActivityInvalid(activity)) {
                    if (gameInfo.onlyCoin) {
                        GameOnlyCoinDialog(activity, gameInfo) { launcher.onCoinDialogResult(deferred, it) }.show()
                    } else {
                        if ("pc" != gameInfo.gameType && !gameInfo.isFree()) {
                            val resp = gameInfo.trialRemain
                            if (resp == null || !resp.isLimit()) {
                                deferred.resolve(null)
                                return
                            }
                        }
                        val viewModel = PluginManager.getByName("gaming", TrialTimeViewModel::class.java)
                        val callback = LaunchResultCallback(launcher, activity, deferred, gameInfo)
                        val gameCode = gameInfo.gameCode
                        if (!gameCode.isNullOrEmpty() && viewModel.trialData != null) {
                            AsyncRunner.instance.run(TrialTimeTask(viewModel, gameInfo), TrialTimeResultCallback(viewModel, callback, gameInfo))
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

        fun silentLatencyDetect(deferred: Deferred, responses: MediaServerResponse.MediaServerResponses) {
            if (responses.isEmpty()) {
                deferred.resolve(null)
            } else {
                Logger.info("GameLauncher", "real silent latency detect")
                latencyTester.detect(responses, NetworkLatencyTester.Callback { _, pass ->
                    if (!pass) {
                        deferred.reject(null)
                    } else {
                        deferred.resolve(null)
                    }
                    Logger.info("GameLauncher", "silent latency detect end")
                })
            }
        }

        fun onQualityDialogDismiss(box: CheckBox, gameInfo: GameInfo, dialog: DialogInterface?) {
            if (box.isChecked) {
                rememberedLowQuality = gameInfo.useLowQuality
            }
        }

        fun detectLatency(params: LaunchParams, servers: List<MediaServerResponse>?): Deferred {
            updateStatus(LauncherStatus.LATENCY_DETECTING, null)
            val pending = pendingLatencyTask
            if (pending == null) {
                return runLatencyDetect(params, servers, false)
            }
            val ret = Deferred()
            pendingBandwidthTask = null
            pending.fail { ret.resolve(null) }
            pending.then(LatencyPendingCallback(ret))
            return ret.then { afterPendingLatency(params, servers, it) }
        }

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
                    response.bandwidthSupport1080 = response.is1080 && speed.isNetworkQualitySupportGaming(response.resolutionType)
                }
            }
            val tester = latencyTester
            val callback = object : NetworkLatencyTester.Callback {
                override fun onResult(list: List<MediaServerResponse>?, pass: Boolean) {
                    Logger.info("GameLauncher", "after latency detect, pass=$pass")
                    mediaServers = list
                    if (list != null && !list.isEmpty()) {
                        MediaServerHelper.sortServers(mediaServers)
                    }
                    SpeedTestPrefs.setBadNetwork(false)
                    if (ignoreFail) {
                        ret.resolve(null)
                        return
                    }
                    if (!pass && (!RemoteConfig.instance.isStrictLossMode() || !RemoteConfig.instance.isStrictLatencyMode())) {
                        // 严格丢包模式，丢包通过即可
                        if (RemoteConfig.instance.isStrictLossMode()) {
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
                        if (RemoteConfig.instance.isStrictLatencyMode()) {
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
                        if (MibeTix.instance.allowBadNetworkStart()) {
                            val server = firstPingServer()
                            showBadNetworkTip(server, params, true, lastBps, View.OnClickListener {
                                (AppContext.reporter() as ReporterImpl).report("mini_speed_failed_startgame", null)
                                params.forceDetect = true
                                params.useLowQuality = true
                                Logger.info("GameLauncher", "SpeedTestNotPass by latency")
                                SpeedTestPrefs.setBadNetwork(true)
                                ret.resolve(null)
                            }, DialogInterface.OnCancelListener { onTipCancelled(ret, it) })
                            return
                        }
                        showBadNetworkDialog(firstPingServer(), params, true, lastBps)
                        ret.reject(null)
                        return
                    }
                    ret.resolve(null)
                }

                fun onTipCancelled(deferred: Deferred, dialog: DialogInterface?) {
                    failWith(status, "", -1, null)
                    deferred.reject(null)
                }
            }
            if ((if (MediaServerHelper.isUdpTest(servers)) MediaServerHelper.isScoreCached(servers, tester.scoreCache)
                    else MediaServerHelper.isLatencyCached(servers, tester.latencyCache, null))
                    || !MediaServerHelper.isPass(servers)) {
                tester.detect(servers, callback)
            } else {
                Logger.info("NetworkTestHandler", "already pass using default")
                callback.onResult(servers, MediaServerHelper.isPass(servers))
            }
            return ret
        }

        fun showBadNetworkDialog(server: MediaServerResponse?, params: LaunchParams, latencyDetected: Boolean, bps: Long) {
            val reporter = AppContext.reporter() as ReporterImpl
            var downloadData: MiniDownloadData? = null
            reporter.report("mini_speed_failed", null)
            uploadNetworkTest(params.gameCode, params.obreVoResult, latencyDetected, null, null)
            if (server != null && ActivityChecker.instance.isAlive(params.activity)) {
                val refreshCallback = View.OnClickListener { onRetryNetworkTest(params, it) }
                if (RemoteConfig.instance.getBoolean("mini", "download_office_switch", false)) {
                    if (!NetworkUtils.isCellular(CGApp.context())
                            && RemoteConfig.instance.getBoolean("mini", "speed_test_download_office_switch", false)) {
                        val data = MiniDownloadData(RemoteConfig.downloadName(), RemoteConfig.instance.downloadUrl(),
                                RemoteConfig.instance.getStringOrDefault("mini", "apk_md5", ""))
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
                    dialog = GameBadNetworkDialog(params.activity, server, latencyDetected, Math.floor(bps / 1024.0 / 1024.0).toLong(),
                            AppContext.context().getString(R.string.gaming_network_required),
                            AppContext.context().getString(R.string.gaming_network_test_retry), refreshCallback)
                }
                val cancelHandle = CancelHandle()
                dialog.setOnCancelListener { cancelHandle.onCancel() }
                dialog.show()
                failWith(status, "", -1, cancelHandle)
            } else {
                failWith(status, "当前网络信号较差，请移动至网络较佳处并重新开启游戏", -1, null)
            }
        }

        fun showObtainTime(activity: Activity, cancelHandle: CancelHandle) {
            if (!MibeTix.instance.isFullApp()) {
                val dialog: BaseDialog = MiniDownloadDialog(activity)
                dialog.onDismiss = { cancelHandle.onCancel() }
                dialog.show()
            } else {
                PluginManager.get(MiniService::class.java).showRecharge(activity, null, null, { cancelHandle.onCancel() }, -1)
            }
        }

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
                    startProgress(newStatus, 3000, 0, 10)
                }
                LauncherStatus.BANDWIDTH_DETECTING -> {
                    startProgress(newStatus, SpeedTester.durations.bandwidthMs.toInt(), 10, 50)
                }
                LauncherStatus.LATENCY_DETECTING -> {
                    startProgress(newStatus, SpeedTester.durations.latencyMs, 50, 70)
                }
                LauncherStatus.PENDING_TICKET -> {
                    startProgress(newStatus, 3000, 70, 99)
                }
                LauncherStatus.SUCCESS -> {
                    for (listener in listeners) {
                        listener.onStatusChanged(newStatus, 100, detail)
                    }
                }
            }
        }

        fun onCoinDialogResult(deferred: Deferred, confirmed: Boolean) {
            if (confirmed) {
                deferred.resolve(null)
            } else {
                failWith(status, "游戏维护中，请稍候尝试开启", -1, null)
            }
        }

        fun fail(msg: String?) {
            failWith(status, msg, -1, null)
        }

        fun preStart(params: LaunchParams, servers: List<MediaServerResponse>) {
            MediaServerHelper.sortServers(servers)
            val regions = ArrayList<String>()
            for (response in servers) {
                if (RemoteConfig.instance.isStrictLossMode() && RemoteConfig.instance.isStrictLatencyMode()
                        || response.isUdpTest() && response.isScorePass()
                        || !response.isUdpTest() && (response.isDelayPass() || RemoteConfig.instance.isStrictLossMode())) {
                    regions.add(response.region)
                }
            }
            if (regions.isEmpty()) {
                Logger.warn("GameLauncher", "no region for pre start")
                return
            }
            val extra = HashMap<String, Any?>()
            val gameId = PluginManager.get(ConfigService::class.java).getConfig(ConfigKey.GAME_ID)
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
            val request = object : SimpleHttp.HttpRequest<Map<String, Any>>(ApiUrls.env.baseUrl + "/api/v1/game_prestart") {
                init {
                    val authorization = PluginManager.get(ConfigService::class.java).getConfig(ConfigKey.GAME_ID)
                    if (headers != null && SimpleHttp.HttpRequest.commonHeaders != null) {
                        val map = HashMap(SimpleHttp.HttpRequest.commonHeaders)
                        headers = map
                        map["Authorization"] = authorization
                    }
                    body = if (cipherBody == null) null else toBase64(cipherBody)
                    timeout *= 3
                    onSuccess = SimpleHttp.SuccessCallback { result ->
                        val id = result["prestart_id"]
                        PrestartPrefs.prefs.edit().putString("prestart_id", id?.toString()).apply()
                    }
                    onFailure = SimpleHttp.FailureCallback { code, msg ->
                        Logger.warn("GameLauncher", "pre start fail, code:$code msg:$msg")
                    }
                }
            }
            SimpleHttp.HttpRequest.send(request)
        }

        fun requestMediaServers(gameCode: String, success: SimpleHttp.SuccessCallback<MediaServerResponse.MediaServerResponses>?,
                failure: SimpleHttp.FailureCallback?) {
            val url = ApiUrls.format(if (AccountManager.getInstance().useV2Api()) "/api/v2/media-servers" else "/api/v1/media-servers")
            val request = object : SimpleHttp.GetRequest<MediaServerResponse.MediaServerResponses>(url) {
                init {
                    params["game_id"] = PluginManager.get(ConfigService::class.java).getConfig(ConfigKey.GAME_ID)
                    params["game_code"] = gameCode
                    params["support_1080"] = DevicesUtils.isSupport1080(AppContext.context())
                    onSuccess = SimpleHttp.SuccessCallback { responses ->
                        val filtered = MediaServerResponse.MediaServerResponses()
                        for (response in responses) {
                            if (response.isHmyRegion() || response.isHszRegion() || response.isAliRegion()) {
                                continue
                            }
                            response.isObreVoRegion()
                            filtered.add(response)
                        }
                        success?.onResult(filtered)
                    }
                    onFailure = failure
                }
            }
            SimpleHttp.HttpRequest.send(request)
        }

        fun startMobileStep(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            startGame(activity, gameInfo.gameCode, gameInfo.gameType, gameInfo, gameInfo.useLowQuality)
            return null
        }

        fun startGame(activity: Activity, gameCode: String, gameType: String?, gameInfo: GameInfo, useLowQuality: Boolean) {
            if (isActive()) {
                Logger.warnWith("GameLauncher", "!!!! stop start game because mStatus is active!!!!", status)
                updateStatus(status, null)
                return
            }
            updateStatus(LauncherStatus.PENDING, null)
            PluginManager.get(UserService::class.java).requestUserInfo({ userInfo ->
                onUserInfo(activity, gameType, gameInfo, gameCode, useLowQuality, userInfo)
            }, LauncherErrorCallback(this))
        }

        fun reportNetworkTest(params: LaunchParams): Deferred {
            updateStatus(LauncherStatus.PENDING_TICKET, null)
            val ret = Deferred()
            val servers = mediaServers
            if (servers != null && !servers.isEmpty() && speedResponse != null) {
                val success = SimpleHttp.SuccessCallback<SimpleHttp.Response> { ret.resolve(true) }
                val failure = SimpleHttp.FailureCallback { code, msg -> onReportFail(ret, code, msg) }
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
            val handler = pushHandler!!
            val size = ScreenUtils.screenSize(activity)
            val request = RequestQueue(gameCode, region, DevicesUtils.encoders(AppContext.context()), size.x, size.y)
            request.queueParams = queueParams
            PluginManager.getByName("push", PushService::class.java).send(request.toString())
            val activities = handler.queueActivities
            if (activities == null) {
                handler.queueActivities = HashMap()
            } else if (!activities.isEmpty()) {
                // clean invalid entry
                val iterator = handler.queueActivities!!.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (entry.value != null && ActivityChecker.instance.isAlive(entry.value.get())) {
                        continue
                    }
                    iterator.remove()
                }
            }
            handler.queueActivities!![request.requestId] = WeakReference(activity)
        }

        fun uploadNetworkTest(gameCode: String, obreVoResult: ObreVoService.SpeedResult?, latencyDetected: Boolean,
                success: SimpleHttp.SuccessCallback<SimpleHttp.Response>?, failure: SimpleHttp.FailureCallback?) {
            val servers = mediaServers
            Logger.info("GameLauncher", "report network, server isNullOrEmpty:" + (servers == null || servers.isEmpty())
                    + " speed isNull:" + (speedResponse == null) + " latency detected:" + latencyDetected)
            var best: MediaServerResponse? = null
            val current = mediaServers
            if (current != null && !current.isEmpty()) {
                MediaServerHelper.sortServers(mediaServers)
                for (response in mediaServers!!) {
                    if (!response.pass() && !RemoteConfig.instance.isStrictLossMode() || best != null) {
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
                    report.put("quality_required", RemoteConfig.instance.requiredQuality())
                    report.put("speed_url", speed.speedUrl)
                }
                if (obreVoResult != null) {
                    report.put("wl_details", obreVoResult.details)
                }
            } catch (e: JSONException) {
                Logger.printStack("GameLauncher", e)
            }
            val request = object : SimpleHttp.HttpRequest<SimpleHttp.Response>(ApiUrls.env.baseUrl + "/api/v2/network-tests") {
                init {
                    body = report.toString()
                    onSuccess = ResponseCallbackWrapper(success)
                    onFailure = FailureCallbackWrapper(failure)
                }
            }
            SimpleHttp.HttpRequest.send(request)
        }

        fun startPcStep(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            startGame(activity, gameInfo.gameCode, gameInfo.gameType, gameInfo, gameInfo.useLowQuality)
            return null
        }

        fun showBadNetworkTip(server: MediaServerResponse?, params: LaunchParams, latencyDetected: Boolean, bps: Long,
                enterListener: View.OnClickListener?, cancelListener: DialogInterface.OnCancelListener?) {
            (AppContext.reporter() as ReporterImpl).report("mini_speed_failed_tips", null)
            if (server != null && ActivityChecker.instance.isAlive(params.activity)) {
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

        fun checkPcLock(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            val ret = Deferred()
            val tags = gameInfo.tags
            if (tags != null && tags.contains("pchigh")) {
                val request = HighGamePowerRequest(this, ApiUrls.format("/api/v2/user_values?need_keys=%s", "user_cloud_pc_lock_status"), activity, ret)
                SimpleHttp.HttpRequest.send(request)
            } else {
                ret.resolve(null)
            }
            return ret
        }

        fun launchRuntime(activity: Activity, response: TicketResponse) {
            if (!TextUtils.isEmpty(response.gatewayUrl) && !TextUtils.isEmpty(response.gameCode)
                    && !TextUtils.isEmpty(response.gameType)) {
                if (response.bandwidth <= 0L) {
                    response.bandwidth = SpeedTestPrefs.lastBandwidth()
                }
                DownloadConfig.bandwidthRate = RemoteConfig.instance.getInt("mini", "download_bandwidth_rate", 80)
                if (response.region == null) {
                    response.region = ""
                }
                if (response.region.startsWith("hmy") || response.region.startsWith("hsz")
                        || response.region.startsWith("ali")) {
                    fail(CGApp.resources().getString(R.string.gaming_server_maintain))
                    return
                }
                if (response.region.startsWith("wl_")) {
                    isMobileType(response.gameType)
                    val account = AccountManager.getInstance()
                    val request = RuntimeRequest.create()
                    request.gameCode = response.gameCode
                    request.userId = account.userId()
                    request.token = account.token()
                    request.encrypt = account.encrypt()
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
                        intent.putExtra("PARAM", request)
                        if (!CommonUtils.startFragmentActivity(activity, intent, "/obrevo/WLFragment")) {
                            activity.overridePendingTransition(0, 0)
                        }
                    } catch (e: ClassNotFoundException) {
                        Logger.printStack("GameLauncher", e)
                    }
                } else if (isMobileType(response.gameType)) {
                    val account = AccountManager.getInstance()
                    val request = RuntimeRequest.create()
                    request.gameCode = response.gameCode
                    request.userId = account.userId()
                    request.token = account.token()
                    request.encrypt = account.encrypt()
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
                    val account = AccountManager.getInstance()
                    val request = RuntimeRequest.create()
                    request.gameCode = response.gameCode
                    request.userId = account.userId()
                    request.token = account.token()
                    request.encrypt = account.encrypt()
                    request.socketUrl = response.gatewayUrl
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

        fun checkRemainTime(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            val ret = Deferred()
            val gameCode = gameInfo.gameCode
            val state = PluginManager.getByName("gaming", GameStateViewModel::class.java)
            val alreadyActive: Boolean
            if (!gameCode.isNullOrEmpty()) {
                alreadyActive = gameCode == state.playing.value?.gameCode
                        || gameCode == state.ticket.value?.gameCode
                        || gameCode == state.queueStatus.value?.gameCode
            } else {
                alreadyActive = false
            }
            if (alreadyActive) {
                ret.resolve(null)
            } else {
                val request = TrialGameRemainRequest(this, ApiUrls.format("/api/v2/game_time_remain?game_code=%s", gameInfo.gameCode), activity, gameInfo, ret)
                SimpleHttp.HttpRequest.send(request)
            }
            return ret
        }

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
                networkTestMethod = MediaServerHelper.testMethod(servers)
                ret.resolve(servers)
            }, { code, msg ->
                var cancelHandle: CancelHandle? = null
                if (code == 1208) {
                    val handle = CancelHandle()
                    cancelHandle = handle
                    if (MibeTix.instance.isAttractFlowEnabled()) {
                        AttractFlowUtil.instance.show(activity)
                    } else {
                        val dialog = MessageDialog(activity)
                        dialog.setMessage(R.string.gaming_start_game_no_time)
                        dialog.setPositive(R.string.gaming_obtain_more_time) { showObtainTime(activity, handle) }
                        dialog.setNegative(R.string.common_cancel) { handle.onCancel() }
                        dialog.show()
                    }
                }
                failWithCode(code, msg, cancelHandle)
                ret.reject(null)
            })
            ret.then { servers ->
                val obreVoTest = detectObreVo(params, servers)
                if (obreVoTest != null) {
                    obreVoTest.then { result ->
                        if (result is ObreVoService.SpeedResult) {
                            params.obreVoResult = result
                        }
                        runNetworkTests(params, servers)
                    }
                } else {
                    runNetworkTests(params, servers)
                }
            }
        }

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

        fun runNetworkTests(params: LaunchParams, servers: Any?): Any? {
            if (MediaServerResponse.isNoCGRegion(servers)) {
                if (MediaServerResponse.isNoTestBandwidthRegion(servers)) {
                    Logger.info("GameLauncher", "no cg region and no need test bandwidth, no need to do network test")
                    requestTicketForServers(params)
                    return null
                }
                Logger.info("GameLauncher", "no cg region and only test bandwidth, do bandwidth test")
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

        fun detectObreVo(params: LaunchParams, servers: Any?): Deferred? {
            if (MediaServerResponse.hasObreVoRegion(servers)) {
                val gameCode = params.gameCode
                val ret = Deferred()
                PluginManager.get(ObreVoService::class.java).speedTest(gameCode, ForwardingListener(ret))
                ret.fail {
                    Logger.warn("GameLauncher", "obrevo network failed")
                    setStatus(LauncherStatus.FAIL)
                }
                return ret
            }
            return null
        }

        fun onTipCancel(dialog: DialogInterface?) {
            failWith(status, "", -1, null)
        }

        fun onNoContainerRegion(data: JSONObject?, params: LaunchParams, code: Int, region: String?) {
            if (TextUtils.isEmpty(region)) {
                fail(CGApp.resources().getString(R.string.gaming_no_container_error))
            } else {
                val queueParams = QueueParams()
                val index = data!!.optInt("queue_p_index", -1)
                if (index > 0) {
                    queueParams.priorityIndex = index
                }
                startQueue(params.activity, params.gameCode, region!!, queueParams)
                failWith(LauncherStatus.QUEUING, String.format("目前游玩人数较多，请稍后重试[%s]", code), code, null)
            }
        }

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
                pending.then(BandwidthPendingCallback(ret))
            }
            return ret.then {
                val detect = startBandwidthDetect(params.isMobile, params.forceDetect)
                detect.fail { handleLauncherError(params, it) }
                detect.then(PassThroughStep.instance)
            }
        }

        fun onRegionDialogCancel() {
            updateStatus(LauncherStatus.INIT, null)
        }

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
            val request = object : SimpleHttp.GetRequest<SpeedResponse>(ApiUrls.env.baseUrl + "/api/v1/speed_url") {
                init {
                    params["game_id"] = PluginManager.get(ConfigService::class.java).getConfig(ConfigKey.GAME_ID)
                    params["game_type"] = if (isMobile) "mobile" else "pc"
                    onSuccess = SimpleHttp.SuccessCallback { speed ->
                        Logger.info("GameLauncher", "last bps:$lastBps")
                        if (isMobile) {
                            mobileSpeed = speed
                        } else {
                            pcSpeed = speed
                        }
                        selectSpeedResponse(this@LauncherRegistry, isMobile)
                        // cache speed data
                        SpeedTestPrefs.save(speedResponse)
                        val now = speedResponse
                        if (now != null && now.isNetworkQualitySupportGaming() && !force) {
                            ret.resolve(true)
                            return@SuccessCallback
                        }
                        Logger.info("GameLauncher", "real start bandwidth detect")
                        SpeedTester.start(speed.speedUrl, BandwidthDetectCallback(this, isMobile, ret))
                    }
                    onFailure = SimpleHttp.FailureCallback { code, msg -> ret.reject(HttpFailure(code, msg)) }
                }
            }
            SimpleHttp.HttpRequest.send(request)
            return ret
        }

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
            if (!isActivityAlive(activity)) {
                updateStatus(LauncherStatus.FAIL, null)
                return true
            }
            return false
        }

        fun onRegionSelectCancel() {
            updateStatus(LauncherStatus.INIT, null)
        }

        fun checkPlayingConflict(activity: Activity, gameInfo: GameInfo): Deferred {
            val ret = Deferred()
            val checkUtil = GameCheckUtil.instance
            val startAction = LauncherStartAction(ret)
            val playing = PluginManager.getByName("gaming", GameStateViewModel::class.java).playing.value
            val builder: SpannableStringBuilder
            val listener: View.OnClickListener
            if (playing != null) {
                if (!isSameString(gameInfo.gameCode, playing.gameCode)) {
                    if (!RemoteConfig.instance.getBoolean("mini", "disable_change_device_tips", false)) {
                        builder = SpannableStringBuilder(formatString(R.string.gaming_playing_change_tip, playing.gameName))
                        val gameName = playing.gameName
                        if (!gameName.isNullOrEmpty()) {
                            builder.setSpan(ForegroundColorSpan(getColorRes(R.color.default_highlight_color)),
                                    0, playing.gameName.length, 17)
                        }
                        listener = OnGameClickListener(playing, startAction)
                        checkUtil.showChangeTip(activity, builder, listener)
                        return ret
                    }
                    // stop current game and start new
                    PluginManager.get(GameService::class.java).exitGame(playing.gameCode, null, null)
                }
            } else {
                val queue = PluginManager.getByName("gaming", GameStateViewModel::class.java).queueStatus.value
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
                val ticket = PluginManager.getByName("gaming", GameStateViewModel::class.java).ticket.value
                if (ticket != null && !isSameString(gameInfo.gameCode, ticket.gameCode)) {
                    val push = PluginManager.getByName("push", PushService::class.java)
                    val destroyTicket = RequestDestroyTicket().toString()
                    push.send(destroyTicket)
                }
            }
            startAction.invoke()
            return ret
        }

        fun selectQuality(activity: Activity, gameInfo: GameInfo): Deferred {
            val ret = Deferred()
            val result: Boolean?
            if (!NetworkMonitor.instance.isWifi() && DevicesUtils.isSupport1080(AppContext.context())) {
                val bluray = gameInfo.bluray
                if (bluray != null && bluray.selectable) {
                    registerNetworkListener()
                    val remembered = rememberedLowQuality
                    if (remembered == null) {
                        // 弹窗选择画质
                        val dialog = CustomDialog(activity, CommonUiR.style.AppTheme_DialogTheme)
                        dialog.layoutRes = R.layout.gaming_select_quality_dialog
                        dialog.titleText = null
                        dialog.messageText = null
                        dialog.cornerRadius = dp(4)
                        dialog.windowMode = BaseDialog.WindowMode.WRAP
                        dialog.dimBehind = true
                        dialog.extraView = null
                        dialog.create()
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        val box = dialog.findViewById<CheckBox>(R.id.remember_cb)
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
            return runLatencyDetect(params, servers, false)
        }

        fun checkMobileNetwork(activity: Activity, gameInfo: GameInfo): Deferred {
            val ret = Deferred()
            if (NetworkMonitor.instance.isMobile()) {
                val config = RemoteConfig.instance
                if (config.getBoolean("mini", "traffic_remind_switch", false)) {
                    (AppContext.reporter() as ReporterImpl).report("mini_use_net_pop", null)
                    val name = firstNotEmpty(RemoteConfig.instance.getString("mini", "name"), gameInfo.gameName)
                    var tips: CharSequence = formatString(R.string.gaming_use_mobile_network_tips_param, name)
                    val customTips: CharSequence? = RemoteConfig.instance.getString("mini", "cellular_start_game_text")
                    val highlight = RemoteConfig.instance.getString("mini", "cellular_start_game_highlight_text")
                    if (customTips != null) {
                        tips = customTips
                    }
                    if (highlight != null) {
                        val words = Pattern.compile(",").split(highlight)
                        if (words.isNotEmpty()) {
                            tips = CommonUtils.highlight(tips.toString(), words)
                        }
                    }
                    if (RemoteConfig.instance.getInt("mini", "traffic_remind_type", 1) == 1) {
                        if (TimeUtils.instance.isToday(LocalStore.instance.getLong("gaming_no_remind_date"))) {
                            CommonUtils.showToast(R.string.gaming_toast_tips_when_mobile_network)
                            ret.resolve(null)
                        } else {
                            val dialog = GameMobileNetworkRemindDialog(activity)
                            dialog.message = tips
                            dialog.title = getStringRes(R.string.gaming_current_using_mobile_network)
                            dialog.onNoRemindChanged = { checked ->
                                if (checked) {
                                    LocalStore.instance.putLong("gaming_no_remind_date", System.currentTimeMillis())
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
                        val toastManager = TopToasts.manager
                        val toast = TopToastData(
                                RemoteConfig.instance.getStringOrDefault("mini", "cellular_top_toast_content",
                                        getStringRes(PluginR.string.general_cellular_top_toast_content)),
                                RemoteConfig.instance.getInt("mini", "cellular_top_toast_duration", 5) * 1000,
                                RemoteConfig.instance.getStringOrDefault("mini", "cellular_top_toast_button_title",
                                        getStringRes(PluginR.string.general_cellular_top_toast_btn_txt)))
                        (toastManager as TopToastManagerImpl).show(toast)
                    }
                    return ret
                }
            }
            ret.resolve(null)
            return ret
        }

        fun onRetryNetworkTest(params: LaunchParams, view: View?) {
            val retry = params.copy()
            retry.forceDetect = true
            retry.retryOnUpdate = false
            launch(retry)
            (AppContext.reporter() as ReporterImpl).report("mini_speed_failed_refresh", null)
        }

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
                val extraJson = if (extra == null) JSONObject() else JSONObject(extra)
                extraJson.put("app_channel", PluginManager.get(ConfigService::class.java).getConfig(ConfigKey.APP_CHANNEL))
                extraJson.put("uni_udid", PluginManager.get(ConfigService::class.java).getConfig(ConfigKey.UNI_UDID))
                extraJson.put("support_1080", DevicesUtils.isSupport1080(AppContext.context()))
                val speed = speedResponse
                if (speed != null) {
                    extraJson.put("bandwidth", speed.getBytePreSeconds())
                }
                val details = networkTestDetails()
                extraJson.put("network_test_info_list", if (details == null) null else JSONArray(details))
                extraJson.put("network_test_method", networkTestMethod)
                // 带宽不通过时需要低画质
                if (params.useLowQuality) {
                    extraJson.put("use_low_quality", true)
                }
                extraJson.put("dpi", DevicesUtils.dpi(CGApp.context()))
                extraJson.put("resolution", DevicesUtils.resolution(CGApp.context()))
                if (PluginManager.get(ConfigService::class.java).loginImpl() == LoginImpl.UNI_SDK) {
                    extraJson.put("cloud_init", PluginManager.get(ConfigService::class.java).getConfig(ConfigKey.CLOUD_INIT))
                }
                val obreVoResult = params.obreVoResult
                if (obreVoResult != null) {
                    extraJson.put("wl_speed_test", obreVoResult.details)
                }
                body.put("extra", extraJson)
            } catch (e: JSONException) {
                Logger.printStack("GameLauncher", e)
            }
            return body
        }

        fun onPreStartServers(activity: Activity, gameCode: String, gameType: String?, servers: MediaServerResponse.MediaServerResponses) {
            if (!servers.isEmpty()) {
                mediaServers = servers
                networkTestMethod = MediaServerHelper.testMethod(servers)
                val params = LaunchParams(activity, gameCode, isMobileType(gameType), false, false)
                latencyTester.detect(servers, NetworkLatencyTester.Callback { list, _ -> preStart(params, list) })
            }
        }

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

        fun requestTicket(params: LaunchParams, regions: List<String>, extra: Map<String, Any?>?): SimpleHttp.BaseRequest<TicketResponse> {
            val ticketBody = buildTicketBody(params, regions, extra)
            val request = object : SimpleHttp.HttpRequest<TicketResponse>(ApiUrls.env.baseUrl + "/api/v2/tickets") {
                init {
                    body = ticketBody.toString()
                    timeout *= 3
                    onSuccess = SimpleHttp.SuccessCallback { response ->
                        notifyStatus(this@LauncherRegistry, LauncherStatus.SUCCESS)
                        val launcher = this@LauncherRegistry
                        val speed = launcher.speedResponse
                        var finalQuality: String? = "bluray"
                        var quality: String? = if (speed != null) {
                            speed.getQuality(MediaServerResponse.getResolutionType(launcher.mediaServers, response.region))
                        } else {
                            "bluray"
                        }
                        if ("bluray" == quality && !params.hasBluray) {
                            quality = "high"
                        }
                        if (!MibeTix.instance.isFreeBluray()) {
                            finalQuality = quality
                        }
                        if (params.useLowQuality && MibeTix.instance.allowBadNetworkStart()) {
                            Logger.info("GameLauncher", "quality from bad network")
                            finalQuality = "low"
                        }
                        Logger.info("GameLauncher", "start quality:$finalQuality")
                        response.quality = finalQuality
                        val current = launcher.speedResponse
                        response.bandwidth = if (current != null) current.getBytePreSeconds() else SpeedTestPrefs.lastBandwidth()
                        response.preferOperator = MediaServerHelper.preferOperator(launcher.mediaServers, response.region)
                        response.ticketWidth = ticketBody.optInt("width")
                        response.ticketHeight = ticketBody.optInt("height")
                        launcher.launchRuntime(params.activity, response)
                    }
                    onErrorBody = SimpleHttp.ErrorBodyHandler { text ->
                        val runnable: Runnable = try {
                            val json = JSONObject(text)
                            val code = json.optInt("errcode")
                            val msg = json.optString("errmsgcn")
                            val data = json.optJSONObject("data")
                            Runnable { handleTicketError(this@LauncherRegistry, params, code, msg, data) }
                        } catch (e: Exception) {
                            Logger.printStack("GameLauncher", e)
                            Runnable {
                                failWithMessage(this@LauncherRegistry, CGApp.resources().getString(R.string.common_data_wrong_tips))
                            }
                        }
                        CGApp.mainHandler().post(runnable)
                        true
                    }
                }
            }
            SimpleHttp.HttpRequest.send(request)
            return request
        }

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
                failWith(status, "体验时长已用完或会员已过期", 1208, cancelHandle)
                if (MibeTix.instance.isAttractFlowEnabled()) {
                    AttractFlowUtil.instance.show(activity)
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
            if (!userInfo.bluray && !MibeTix.instance.isFreeBluray()) {
                val bluray = gameInfo.bluray
                hasBluray = bluray != null && bluray.supported
            } else {
                hasBluray = true
            }
            Logger.info("GameLauncher", "has blu-ray:$hasBluray")
            QualityHelper.setHasBluray(hasBluray)
            val params = LaunchParams(activity, gameCode, isMobileType(gameType), useLowQuality, hasBluray)
            val playing = userInfo.GamePlaying
            if (playing != null && !TextUtils.isEmpty(userInfo.gatewayUrl) && playing.gameCode == gameCode) {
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
                ticket.region = userInfo.region
                ticket.regionName = userInfo.regionName
                ticket.gameCode = gameCode
                if (last.lock != null) {
                    val detail = TicketResponse.LockDetail()
                    ticket.lockDetail = detail
                    val lock = userInfo.GamePlaying.lock
                    detail.width = lock.width
                    detail.height = lock.height
                }
                val lastSize = userInfo.GamePlaying.lastSize
                if (lastSize != null) {
                    ticket.lastWidth = lastSize.width
                }
                var lastQuality: String? = SpeedTestPrefs.lastQuality(userInfo.GamePlaying.qualityKey)
                Logger.info("GameLauncher", "get last quality, " + userInfo.GamePlaying.qualityKey + "=" + lastQuality)
                var finalQuality: String? = "bluray"
                if (TextUtils.isEmpty(lastQuality)) {
                    lastQuality = if (hasBluray) "bluray" else "high"
                    Logger.info("GameLauncher", "last quality empty, use default")
                }
                // free mini mode bluray
                if (MibeTix.instance.isFreeBluray()) {
                    Logger.info("GameLauncher", "quality from free blu-ray")
                } else {
                    finalQuality = lastQuality
                }
                if (SpeedTestPrefs.isBadNetwork() && MibeTix.instance.allowBadNetworkStart()) {
                    Logger.info("GameLauncher", "quality from bad network")
                    finalQuality = "low"
                }
                ticket.quality = QualityHelper.adjustQuality(finalQuality, ticket.getHeight())
                launchRuntime(activity, ticket)
            } else {
                launch(params)
            }
        }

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

        fun handleLauncherError(params: LaunchParams, error: Any?) {
            Logger.error("GameLauncher", "handle launcher error:$error")
            if (error is HttpFailure) {
                failWithCode(error.code, error.message, null)
            } else if (error is BadNetworkState) {
                if (MibeTix.instance.allowBadNetworkStart()) {
                    val servers = mediaServers
                    val best: MediaServerResponse?
                    if (servers != null && !servers.isEmpty()) {
                        val list = ArrayList<MediaServerResponse>(mediaServers!!.size)
                        list.addAll(mediaServers!!)
                        Collections.sort(list) { first, second -> resolutionWidth(first) - resolutionWidth(second) }
                        Collections.sort(list) { first, second -> resolutionHeight(first) - resolutionHeight(second) }
                        best = if (list.isNotEmpty()) list[0] else null
                    } else {
                        best = null
                    }
                    showBadNetworkTip(best, params, false, lastBps, View.OnClickListener {
                        (AppContext.reporter() as ReporterImpl).report("mini_speed_failed_startgame", null)
                        params.forceDetect = true
                        params.useLowQuality = true
                        runLatencyDetect(params, mediaServers, true).then {
                            Logger.info("GameLauncher", "SpeedTestNotPass by bandwidth")
                            SpeedTestPrefs.setBadNetwork(true)
                            reportNetworkTest(params)
                        }.then(LaunchOpCallback(this, params))
                    }, DialogInterface.OnCancelListener { onTipCancel(it) })
                } else {
                    showBadNetworkDialog(firstPingServer(), params, error.latencyDetected, error.bandwidth)
                }
            }
        }

        fun onReportFail(deferred: Deferred, code: Int, msg: String?) {
            failWithCode(code, msg, null)
            deferred.reject(null)
        }

        fun isActive(): Boolean {
            val current = status
            return current == LauncherStatus.PENDING || current == LauncherStatus.BANDWIDTH_DETECTING
                    || current == LauncherStatus.PENDING_TICKET
                    || current == LauncherStatus.LATENCY_DETECTING
                    || current == LauncherStatus.QUEUING
        }

        fun isMobileType(gameType: String?): Boolean {
            return "mobile" == gameType || "cloud-mobile" == gameType
        }

        fun failWithCode(code: Int, msg: String?, cancelHandle: CancelHandle?) {
            failWith(status, String.format(Locale.US, "%s[错误#%s]", msg, code), code, cancelHandle)
        }

        fun setStatus(newStatus: LauncherStatus) {
            updateStatus(newStatus, null)
        }

        fun failWith(failStatus: LauncherStatus, msg: String?, code: Int, cancelHandle: CancelHandle?) {
            val detail = LauncherDetail(failStatus, mediaServers, speedResponse, msg, code)
            detail.cancelHandle = cancelHandle
            updateStatus(LauncherStatus.FAIL, detail)
        }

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
            return selectQuality(activity, gameInfo)
        }

        fun pcConflictStep(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            return checkPlayingConflict(activity, gameInfo)
        }

        fun pcQualityStep(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            return selectQuality(activity, gameInfo)
        }

        override fun isBusy(): Boolean {
            return isActive() || keepBusy
        }

        fun mobileConflictStep(activity: Activity, gameInfo: GameInfo, previous: Any?): Any? {
            return checkPlayingConflict(activity, gameInfo)
        }

        fun registerNetworkListener() {
            if (networkListener == null) {
                val listener = object : NetworkChangeListener {
                    override fun onChanged() {
                        networkChanged = true
                        rememberedLowQuality = null
                        val tester = latencyTester
                        tester.scoreCache.clear()
                        tester.latencyCache.clear()
                    }

                    override fun onConnected() {}

                    override fun onDisconnected() {}
                }
                networkListener = listener
                NetworkMonitor.instance.register(listener)
            }
        }

        fun startProgress(progressStatus: LauncherStatus, duration: Int, from: Int, to: Int) {
            if (duration != 0 && to > from) {
                progressTimer?.cancel()
                progressTimer = object : CountDownTimer(duration.toLong(), 100L) {
                    override fun onFinish() {
                        progressTimer = null
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        val progress = (to - from) * (duration - millisUntilFinished).toInt() / duration + from
                        for (listener in listeners) {
                            listener.onStatusChanged(progressStatus, progress, null)
                        }
                    }
                }.start()
            }
        }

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
