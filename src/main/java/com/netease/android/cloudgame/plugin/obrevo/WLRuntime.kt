/*
 * Runs one cloud gaming session on the WLCGConfig SDK and turns the SDK's callbacks into event-bus
 * posts, error reports and QuitPrompt dialogs. start asks ObreVoPlugin for session parameters,
 * stores the play id and codec, and launches the game inside gameContainer's activity, but only if
 * active is true when the parameters have been applied. startGameScreen then starts the play-id
 * poll and sends the chosen quality. Input commands arrive as argument arrays through logDelayed
 * and logNow and become WLCGConfig mouse, keyboard, paste and fps calls. releaseAndRun first tells
 * the server the game has ended, then exits the SDK.
 */
package com.netease.android.cloudgame.plugin.obrevo

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AnyThread
import androidx.core.view.ViewCompat
import app.network.ApiPaths
import app.mibetix.MiniV1Config
import app.base.common.core.analytics.ReporterFactory
import app.event.EventBusHolder
import app.event.EventBusImpl
import app.event.Subscribe
import app.gaming.netstats.CommandHelper
import app.gaming.netstats.FpsSupport
import app.gaming.netstats.GamingContext
import app.common.PerformanceUtil
import app.game.status.GamePlayingService
import app.gaming.websocket.WsManager
import gaming.util.GamingUtil
import app.gaming.netstats.InputMode
import app.gaming.netstats.TouchEventCallback
import app.gaming.keymapping.KeyMappingSelectPresenter
import d.a.a.a.a.streamconfig.FlagPair
import app.cloud.game.lib.gaming.event.QualityEvent
import app.gaming.net.NetChecker
import app.gaming.notify.InputStateEvent
import app.gaming.notify.QuitPrompt
import app.cloud.game.lib.input.event.ControllerEvent
import app.log.Logger
import app.plugin.ServiceLocator
import app.cloud.game.lib.plugin.gaming.service.GamingSession
import ui.contract.InstallContract
import app.plugin.obrevo.AudioPermissionCallback
import app.plugin.obrevo.AudioPermissionPrompt
import app.plugin.obrevo.LinkOpener
import app.plugin.obrevo.OrientationSetter
import app.plugin.obrevo.CheckRequest
import app.plugin.obrevo.NoOpCallback
import app.plugin.obrevo.ObreVoPlugin
import app.plugin.obrevo.PlayIdChecker
import obrevo.input.KeyMouseHandler
import app.ui.widget.ImageSlot
import obrevo.input.VideoCodecConfig
import obrevo.capture.AudioCapture
import obrevo.capture.CameraEncoder
import obrevo.capture.MessageBridge
import obrevo.capture.PairTable
import obrevo.capture.ScreenshotDownloader
import obrevo.capture.StatReportTask
import obrevo.capture.WLRtcReporter
import obrevo.message.RemoteCameraMsg
import app.rtc.client.RtcClient
import app.gaming.input.KeyEventHandler
import app.gaming.session.SessionInfo
import app.mini.download.DownloadController
import app.cloud.ncg.message.MethodMessage
import app.log.NcgLog
import com.netease.android.cloud.push.data.DataGamesPlaying
import com.netease.android.cloud.push.data.ResponseExitPlay
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.core.IRtcReporter
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.download.AbstractDownloader
import com.netease.android.cloudgame.gaming.ws.data.ResultData
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.obrevo.data.WLParamResponse
import com.netease.android.cloudgame.plugin.obrevo.handler.WLUserIdleHandler
import com.netease.android.cloudgame.utils.emptyIfNull
import com.netease.android.cloudgame.utils.formatString
import com.netease.android.cloudgame.utils.getActivity
import com.eldanex.bridge.listener.WLCGListener
import com.eldanex.gamesdk.WLCGConfig
import com.eldanex.storage.GsonUtils
import java.util.Locale
import org.json.JSONObject

/**
 * Cloud gaming runtime backed by the ObreVo SDK.
 */
class WLRuntime : GamingContext, WLCGListener {
    @JvmField
    var pluginBridge: AudioCapture? = null
    /**
     * Camera encoder read only by messageHandler. While it is null, camera messages are dropped.
     */
    @JvmField
    var gateState: CameraEncoder? = null
    /**
     * View the SDK renders into. Its activity starts the game, hosts the permission and download
     * calls, and is finished on exit. Most UI paths do nothing while the view or its activity is
     * null.
     */
    @JvmField
    var gameContainer: FrameLayout? = null
    /**
     * Created on first call by getNetChecker and shut down by release.
     */
    @JvmField
    var inputDevice: NetChecker? = null
    /**
     * Created on the first error message in onGameData and reused after that. startGameScreen
     * dismisses it if it exists.
     */
    @JvmField
    var messageApi: MessageBridge? = null
    /**
     * Set by start. It supplies gameCode, region and quality. While it is null, releaseAndRun does
     * nothing.
     */
    @JvmField
    var runtimeRequest: RuntimeRequest? = null
    /**
     * Filled once by getConfig and returned on every later call.
     */
    @JvmField
    var inputMode: InputMode? = null
    /**
     * Holds the accumulated mouse offsets, the cursor info and the key code map that logNow uses.
     * logNow ignores every command while this is null.
     */
    @JvmField
    var pcInputConverter: PairTable? = null
    @JvmField
    var cursorOverlay: ImageSlot? = null
    /**
     * Returned as the runtime plugin by getRuntimePlugin.
     */
    @JvmField
    var gameSettings: KeyMouseHandler? = null
    /**
     * Checked by start's launch callback and by isEnabled. release clears it, so parameters that
     * arrive after release do not launch the game.
     */
    @JvmField
    var active = false
    /**
     * Gets play info and codec in start, the quality in sendQuality and parsed statistics in
     * showGameStatisticsData. release resets it.
     */
    @JvmField
    var rtcStats = WLRtcReporter()
    /**
     * Compared against on_exit_play events and sent by PlayIdPoller. While it is empty, no poll
     * request is made, and exit events with an empty id never match.
     */
    @JvmField
    var playingId = ""
    /**
     * Main-looper handler for delayed input commands, the play-id poll, scheduled release and the
     * runOnUi fallback.
     */
    @JvmField
    var uiHandler = Handler(Looper.getMainLooper())
    @JvmField
    val downloadHelper = ScreenshotDownloader()
    @JvmField
    val sessionChannel = KeyMappingSelectPresenter()
    @JvmField
    val commandHelper = CommandHelper()
    @JvmField
    val qualitySettings = FpsSupport()
    /**
     * Receives the codec type in start and the frame size from info code 6117. Both are needed
     * before the high-fps check can post anything.
     */
    @JvmField
    val fpsChecker = VideoCodecConfig()
    /**
     * Its idleEnabled flag is set when info code 6066 posts an idle tip and cleared by pauseIdle.
     */
    @JvmField
    val userIdleHandler = WLUserIdleHandler()
    /**
     * Gap between play-id checks: 300000 ms is five minutes. The first check runs 60 s after
     * startGameScreen.
     */
    @JvmField
    val pollIntervalMs = 300000
    @JvmField
    val playIdPollTask = PlayIdPoller()
    /**
     * Uses the no-argument Handler constructor, so it runs on the looper of the thread that builds
     * this runtime.
     */
    @JvmField
    val messageHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Both cases clear the encoder's waiting flag before opening its callback. Because of
            // this, a second message of either kind does nothing until the encoder waits again.
            when (msg.what) {
                // camera config received from the game
                2342 -> {
                    val remoteCamera = msg.obj as? RemoteCameraMsg
                    val encoder = gateState
                    if (encoder == null || remoteCamera == null || !encoder.waiting) {
                        return
                    }
                    encoder.waiting = false
                    val callback = encoder.callback ?: return
                    callback.open()
                }
                // Same as 2342, but it needs no camera message object.
                2343 -> {
                    val encoder = gateState
                    if (encoder == null || !encoder.waiting) {
                        return
                    }
                    encoder.waiting = false
                    val callback = encoder.callback ?: return
                    callback.open()
                }
            }
        }
    }

    override fun attachSession(delegate: RtcClient) {
    }

    /**
     * Clearing active first means that a pending start callback will not launch the game
     * afterwards.
     */
    override fun release() {
        inputDevice?.shutdown()
        rtcStats.reset()
        active = false
        (EventBusHolder.bus as EventBusImpl).unregister(this)
    }

    /**
     * Builds the analytics payload and reports it under the adjusted code.
     */
    fun reportError(code: Int, text: String) {
        var reportCode = code
        val obj = HashMap<String, Any>()
        // every code except the logic kick code is reported with the ObreVo offset
        if (490000001 != reportCode) {
            // The ObreVo offset is added once, e.g. 1010 is reported as 490001010. A code already
            // equal to 490000001 keeps its value, so the logic kick code is not offset twice.
            reportCode += 490000000
        }
        obj["code"] = reportCode
        // cid becomes an empty string while the plugin has no parameter response.
        obj["cid"] = ServiceLocator.get(ObreVoPlugin::class.java).paramResponse?.sessionId ?: ""
        obj["text"] = text
        val request = runtimeRequest
        // Region fields are added only after start has stored a request.
        if (request != null) {
            obj["region"] = request.region
            obj["region_name"] = request.regionName
        }
        (ReporterFactory.getReporter() as ReporterImpl).report(reportCode, obj)
    }

    /**
     * Always returns true at once. The real launch happens later, when the plugin delivers
     * parameters. A null response does nothing at all, so the loading state is not shown.
     */
    override fun start(request: RuntimeRequest): Boolean {
        this.runtimeRequest = request
        ServiceLocator.get(ObreVoPlugin::class.java).requestParams(request, object : ObreVoPlugin.ParamCallback {
            override fun onParams(msg: WLParamResponse?) {
                if (msg != null) {
                    (EventBusHolder.bus as EventBusImpl).post(InputStateEvent.Loading(true))

                    // Missing request fields become empty strings in the play info. regionName is
                    // passed as it is.
                    val reporter = rtcStats
                    reporter.playInfo = WLRtcReporter.PlayInfo(
                        msg.sessionId,
                        request.region ?: "",
                        request.gameCode ?: "",
                        request.userId ?: "",
                        msg.play_id ?: "",
                        request.regionName
                    )
                    // The reporter's codec keeps its old value when the response has none. The fps
                    // checker below takes the value even when it is null.
                    val wlCodecType = msg.wl_codec_type
                    if (wlCodecType != null) {
                        rtcStats.codec = wlCodecType
                    }

                    val checker = fpsChecker
                    val codecType: String? = msg.wl_codec_type
                    Logger.info("WLFpsHandler", "codec type: $codecType ready")
                    checker.codec = codecType

                    // A null play_id leaves the previous playingId, and the poll goes on using
                    // that value.
                    if (msg.play_id != null) {
                        playingId = msg.play_id
                    }

                    // The runnable runs after the plugin has applied the parameters. It launches
                    // only if the container still has an activity and active is true.
                    ServiceLocator.get(ObreVoPlugin::class.java).applyParams(msg, Runnable {
                        val container = gameContainer
                        if (container != null) {
                            val containerActivity = container.getActivity()
                            if (containerActivity != null && active) {
                                Logger.info("ObreVo", "wl start game")
                                // Passing this as the listener routes every SDK callback of the
                                // session back into this class. onResume is called right after
                                // startGame.
                                WLCGConfig.startGame(
                                    containerActivity,
                                    gameContainer,
                                    msg.build(),
                                    this@WLRuntime
                                )
                                WLCGConfig.onResume()
                            }
                        }
                    })
                }
            }
        }, 0)
        return true
    }

    /**
     * Nothing happens, and done never runs, when start has not stored a request.
     */
    override fun releaseAndRun(done: Runnable) {
        if (runtimeRequest != null) {
            // The SDK exits and done runs only after the server call has finished, whether it
            // succeeded or failed.
            httpQuitGame(Runnable {
                WLCGConfig.exitGame()
                done.run()
            })
        }
    }

    fun httpQuitGame(done: Runnable?) {
        val path =
            ApiPaths.baseUrl + "/api/v2/users/@me/games-playing" + "/" + runtimeRequest?.gameCode
        val request: SimpleHttp.Request<SimpleHttp.Response> =
            object : SimpleHttp.TypedRequest<SimpleHttp.Response>(path) {
            }
        // On success, done runs on the thread where SimpleHttp calls its listeners.
        request.successListener = ExitGameCallback(done)
        request.failListener = object : SimpleHttp.FailListener {
            override fun onFail(code: Int, msg: String?) {
                Logger.error("ObreVo", "httpQuitGame failure, $code, $msg")

                // A failed call with a callback sends one more quit request without a callback, so
                // that request cannot repeat again. It then runs done at once instead of waiting
                // for the second request.
                if (done != null) {
                    httpQuitGame(null)
                    done.run()
                }
            }
        }
        SimpleHttp.GroupRequest.enqueue(request)
    }

    /**
     * With a null done it only logs.
     */
    class ExitGameCallback(private val done: Runnable?) :
        SimpleHttp.SuccessListener<SimpleHttp.Response> {
        override fun onSuccess(it: SimpleHttp.Response) {
            Logger.info("ObreVo", "exit game from logic success")

            if (done != null) {
                done.run()
            }
        }
    }

    /**
     * Event-bus handler for the server's exit notice. It acts only when the ids match and the kick
     * code is 490000001.
     */
    @Subscribe("on_exit_play")
    fun on(play: ResponseExitPlay) {
        Logger.info(
            "ObreVo",
            "on_exit_play, play.playId = ${play.playId}, mPlayingId = $playingId, kickCode = ${play.kickCode}"
        )
        // An empty id is ignored, so it can never match an unset playingId.
        if (play.playId.isEmpty()) {
            return
        }

        if (play.playId == playingId) {
            val kickCode = play.kickCode
            if (490000001 == kickCode) {
                // reportError leaves 490000001 without the offset. startGameError then shows the
                // unknown-reason dialog for it.
                startGameError(kickCode, "", "logic kick user, quit game")
            }
        }
    }

    override fun onCursorData(cursorID: Int, data: String, length: Int) {}

    /**
     * The bytes are decoded as UTF-8 JSON. A missing or zero ncg_type, or a parse error, leaves no
     * message. Only a message whose type is -1 after parsing is forwarded as an error report. The
     * raw text is always logged.
     */
    override fun onGameData(bytes: ByteArray) {
        val data = String(bytes, Charsets.UTF_8)
        if (data.isNotEmpty()) {
            var message: MethodMessage? = null
            if (!TextUtils.isEmpty(data)) {
                try {
                    val json = JSONObject(data)
                    val ncgType = json.optInt("ncg_type")
                    if (ncgType != 0) {
                        message = MethodMessage(ncgType)
                        message.parse(json)
                    }
                } catch (e: Exception) {
                    NcgLog.log("NCGMessageApi", e)
                    message = null
                }
            }

            if (message != null && message.type == -1) {
                if (null == messageApi) {
                    // The bridge is built with the container's activity at that moment, which may
                    // be null, and is kept for later messages.
                    messageApi = MessageBridge(gameContainer?.getActivity(), this)
                }
                messageApi!!.messageApi.reportError(message.content ?: "")
            }
        }

        Logger.info("ObreVo", "onGameData: $data")
    }

    override fun onGameDataWithKey(key: String, bytes: ByteArray) {
        Logger.info("ObreVo", "onGameDataWithKey:$key ${String(bytes, Charsets.UTF_8)}")
    }

    override fun onServerMessage(msg: Array<String>) {
        Logger.info("ObreVo", "onServerMessage:${msg.contentToString()}")
    }

    /**
     * Needs at least four minimum bitrates. Quality names map to indexes: low 0, middle 1, high 2,
     * bluray 3. For example, high reads minBitrateArray[2] and maxBitrateArray[2].
     */
    override fun sendQuality(
        quality: String,
        callback: WsManager.ResponseCallback?
    ) {
        val service = ServiceLocator.get(ObreVoPlugin::class.java)
        if ((service.paramResponse?.minBitrateArray?.size ?: 0) >= 4) {
            val index = when (quality) {
                "bluray" -> 3
                "middle" -> 1
                "low" -> 0
                "high" -> 2
                else -> -1
            }
            // An unknown quality changes nothing in the SDK. It is still recorded on the reporter,
            // and the callback still gets an empty ResultData.
            if (index >= 0) {
                if ((service.paramResponse?.minBitrateArray?.size ?: 0) >= index + 1) {
                    val minBitrate = service.paramResponse?.minBitrateArray?.getOrNull(index)
                    // getOrNull means that a max array shorter than the min array skips the SDK
                    // call instead of throwing.
                    val maxBitrate = service.paramResponse?.maxBitrateArray?.getOrNull(index)
                    Logger.info("PluginObreVo", "setQuality, quality: $quality, minBitrate: $minBitrate, maxBitrate: $maxBitrate")
                    if (minBitrate != null && maxBitrate != null) {
                        val response = service.paramResponse
                        // With self adaption on, the SDK gets the range. Otherwise it is given
                        // autoBitrateAdjust(0), and the bitrates are not used.
                        if (response != null && response.enableBitSelfAdaption) {
                            WLCGConfig.setBitrateRange(minBitrate, maxBitrate)
                        } else {
                            WLCGConfig.autoBitrateAdjust(0)
                        }
                    }
                }
            }
        }
        rtcStats.quality = quality
        callback?.onResponse(ResultData(""))
    }

    /**
     * The statistics text is parsed into a presenter on the calling thread. The report itself runs
     * on a background thread.
     */
    override fun showGameStatisticsData(data: String) {
        val reporter = rtcStats
        Logger.info("ObreVo", "parse: $data")
        val stats = WLRtcReporter.NetStatePresenter(data, reporter)
        CGApp.runInBackground(StatReportTask(reporter, stats))
    }

    /**
     * Every code is reported first, through reportError's offset rule, and then handled by a
     * branch for its code.
     */
    override fun startGameError(code: Int, businessCode: String, msg: String) {
        Logger.info("ObreVo", "startGameError: $code $businessCode $msg")
        reportError(code, "$businessCode $msg")

        val action: Runnable
        // Only 1010 and the three network codes build an action that reaches runOnUi at the end.
        // Every other branch returns, and 490000001 and 1020 do their work on the calling thread.
        when (code) {
            1010 -> {
                action = Runnable {
                    val dialog = QuitPrompt.QuitOptions(
                        formatString(R.string.gaming_quit_reason_switch_device, code),
                        null
                    )
                    val listener = View.OnClickListener {
                        // Marks the session inactive and exits the SDK without the server quit
                        // call, then finishes the activity.
                        GamingSession.INSTANCE.setActive(false)
                        WLCGConfig.exitGame()
                        gameContainer?.getActivity()?.finish()
                    }
                    dialog.sureText = "确定"
                    dialog.sureListener = listener
                    dialog.enqueue()
                }
            }
            // Hides the loading state. Cancel quits through releaseAndRun and finishes the
            // activity. Sure asks the SDK to reconnect.
            6041, 6043, 6075 -> {
                action = Runnable {
                    (EventBusHolder.bus as EventBusImpl).post(InputStateEvent.Loading(false))
                    val dialog = QuitPrompt.QuitOptions(
                        String.format(
                            Locale.US,
                            "当前网络已断开，请检查网络【%d】",
                            code
                        ), null
                    )
                    val listener = View.OnClickListener {
                        releaseAndRun(Runnable {
                            gameContainer?.getActivity()?.finish()
                        })
                    }
                    dialog.cancelText = "退出游戏"
                    dialog.cancelListener = listener
                    dialog.sureText = "重试"
                    dialog.sureListener = ReconnectRetryListener
                    dialog.enqueue()
                }
            }
            // The dialog is enqueued here directly, not through runOnUi. OK quits through
            // releaseAndRun.
            490000001 -> {
                val dialog = QuitPrompt.QuitOptions(
                    formatString(R.string.gaming_quit_reason_unknown, code),
                    null
                )
                dialog.withSure(R.string.common_ok, View.OnClickListener {
                    releaseAndRun(Runnable {
                        gameContainer?.getActivity()?.finish()
                    })
                })
                dialog.enqueue()
                return
            }
            // Passed straight to the shared session's kick handling, with no dialog from this
            // class.
            1018, 1019, 1021 -> {
                GamingSession.INSTANCE.handleKick()
                return
            }
            // Posts an idle event with a result callback. A false result quits through
            // releaseAndRun and finishes the activity.
            1020 -> {
                (EventBusHolder.bus as EventBusImpl).post(
                    WLUserIdleHandler.IdleEvent(
                        false,
                        true,
                        0L,
                        { result: Boolean ->
                            if (!result) {
                                releaseAndRun(Runnable {
                                    gameContainer?.getActivity()?.finish()
                                })
                            }
                        }
                    )
                )
                return
            }
            else -> {
                runOnUi(ShowErrorDialogTask(code))
                return
            }
        }
        runOnUi(action)
    }

    /**
     * Generic failure dialog that shows the code in brackets. It can be dismissed. Its confirm
     * button quits through releaseAndRun, then finishes the container's activity.
     */
    inner class ShowErrorDialogTask(private val code: Int) : Runnable {
        override fun run() {
            val dialog = QuitPrompt.QuitOptions(
                "非常抱歉，游戏开小差了，请尝试重新打开游戏或将问题反馈给我们[" + this.code + "]",
                null
            )
            dialog.withSure(
                R.string.gaming_quit_sure,
                ExitOnClickListener()
            )
            dialog.cancelable = true
            dialog.enqueue()
        }

        inner class ExitOnClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                releaseAndRun(FinishActivityTask())
            }

            inner class FinishActivityTask : Runnable {
                override fun run() {
                    gameContainer?.getActivity()?.finish()
                }
            }
        }
    }

    /**
     * Dispatches the SDK's informational codes. Codes without a branch are only logged.
     */
    override fun startGameInfo(code: Int, message: String) {
        Logger.error("ObreVo", "startGameInfo: $code$message")
        when (code) {
            6066 -> {
                val handler = userIdleHandler
                val data = GsonUtils.parseObject(message, WLUserIdleHandler.WLIdleData::class.java)
                if (data != null) {
                    // The configured value is used only when it is below noInputTotal in ms. For
                    // example, with 300 configured and a total of 600 s, 300 < 600000 keeps 300.
                    // Otherwise the limit is 300.
                    var idleLimit = 300L
                    val configured = CustomizeSettings.getLong("customize_non_op_time", "qrsj_mini_cn_1", 300L)
                    if (configured >= data.noInputTotal * 1000L) {
                        Logger.error("WLUserIdleHandler", "config error, use default value")
                    } else {
                        idleLimit = configured
                    }
                    // idleEnabled keeps the tip from being posted again until pauseIdle clears
                    // it. The countdown passed is the time left, e.g. total 600 s and idle 540 s
                    // give 60000 ms.
                    if (data.noInputTime * 1000L >= idleLimit && !handler.idleEnabled) {
                        handler.idleEnabled = true
                        (EventBusHolder.bus as EventBusImpl).post(
                            WLUserIdleHandler.IdleEvent(
                                true,
                                false,
                                (data.noInputTotal - data.noInputTime) * 1000L
                            )
                        )
                    }
                }
            }
            // A non-empty message is handed to OrientationSetter on the UI thread.
            6083 -> {
                if (!TextUtils.isEmpty(message)) {
                    runOnUi(OrientationSetter(this, message))
                }
            }
            // Asks for RECORD_AUDIO through the installer contract, passing the message on to the
            // permission callback. Nothing happens without an activity.
            6085 -> {
                val container = gameContainer
                if (container != null) {
                    val containerActivity = container.getActivity()
                    if (containerActivity != null) {
                        ServiceLocator.get(InstallContract::class.java).createInstaller(
                            "android.permission.RECORD_AUDIO",
                            AudioPermissionPrompt(containerActivity),
                            AudioPermissionCallback(this, message), containerActivity
                        )
                    }
                }
            }
            // The frame size is read as WIDTHxHEIGHT, with either case of x. For example,
            // 1920x1080 gives 1920 and 1080. A part that is not a number becomes 0, which skips
            // the check. Any other piece count keeps the previous size.
            6117 -> {
                val checker = fpsChecker
                Logger.info("WLFpsHandler", "frame size ready, size: $message")
                if (!message.isBlank()) {
                    val size = message.split('x', 'X')
                    if (size.size == 2) {
                        checker.width = size[0].toIntOrNull() ?: 0
                        checker.height = size[1].toIntOrNull() ?: 0
                    }
                    Logger.info(
                        "WLFpsHandler",
                        "check high fps, codec type: ${checker.codec}, w: ${checker.width}, h: ${checker.height}"
                    )
                    if (checker.width > 0 && checker.height > 0) {
                        val codecType = checker.codec
                        if (!(codecType == null || codecType.isBlank())) {
                            // allowHighFps is false on devices that PerformanceUtil rates as low
                            // performance.
                            val allowHighFps = !PerformanceUtil.isLowPerformance(CGApp.getContext())
                            val codecName = checker.codecMap[checker.codec!!]
                            var deviceSupport60Fps = false
                            // A codec with no name in codecMap leaves deviceSupport60Fps false, so
                            // the check below posts both flags as true.
                            if (!(codecName == null || codecName.isBlank())) {
                                deviceSupport60Fps = GamingUtil.canDecodeAtResolution(codecName, checker.width, checker.height, android.os.Build.MODEL, "")
                            }
                            Logger.info(
                                "WLFpsHandler",
                                "check high fps, deviceSupport60Fps: $deviceSupport60Fps, frameWidth: ${checker.width}, frameHeight: ${checker.height}, codecType: $codecName"
                            )
                            // When the device cannot decode the frame at this size, both flags are
                            // true. Otherwise both flags follow allowHighFps.
                            if (!deviceSupport60Fps) {
                                (EventBusHolder.bus as EventBusImpl).post(FlagPair(true, true))
                            } else {
                                (EventBusHolder.bus as EventBusImpl).post(FlagPair(allowHighFps, allowHighFps))
                            }
                        }
                    }
                }
            }
            6623 -> {
                // A failed parse is only logged through r. A parsed message goes to messageHandler
                // as what 2342, which opens the encoder's callback if the encoder is waiting.
                val remoteCameraMsg = GsonUtils.parseObject(message, RemoteCameraMsg::class.java)
                if (remoteCameraMsg == null) {
                    r(remoteCameraMsg)
                } else {
                    Logger.error("ObreVo", "makeCameraWithConfig: remoteCameraMsg = $remoteCameraMsg")
                    Message.obtain(messageHandler, 2342, remoteCameraMsg).sendToTarget()
                }
            }
            6077 -> {
                (EventBusHolder.bus as EventBusImpl).post(ControllerEvent(true))
            }
            6078 -> {
                val container = gameContainer
                if (container != null) {
                    val containerActivity = container.getActivity()
                    if (containerActivity != null) {
                        // Downloads the picture named by the message, tagged with the game code,
                        // which is empty when there is no request. Nothing happens without an
                        // activity.
                        val downloader: AbstractDownloader<Any> = downloadHelper
                        downloader.downloadPic(
                            containerActivity,
                            message,
                            runtimeRequest?.gameCode.emptyIfNull(),
                            !("pc" == "pc")
                        )
                    }
                }
            }
            // An empty link is ignored. Otherwise LinkOpener runs on the UI thread.
            6079 -> {
                if (TextUtils.isEmpty(message)) {
                    return
                }
                runOnUi(LinkOpener(this, message))
            }
            6105 -> {
                (EventBusHolder.bus as EventBusImpl).post(InputStateEvent.Loading(true))
            }
            // Same layout as the network-error dialog in startGameError, but it is enqueued
            // directly on the calling thread and its retry uses ReconnectClickListener.
            6106 -> {
                (EventBusHolder.bus as EventBusImpl).post(InputStateEvent.Loading(false))

                val dialog = QuitPrompt.QuitOptions(
                    String.format(
                        Locale.US,
                        "当前网络已断开，请检查网络【%d】",
                        code
                    ), null
                )
                val listener = View.OnClickListener {
                    releaseAndRun(Runnable {
                        gameContainer?.getActivity()?.finish()
                    })
                }
                dialog.cancelText = "退出游戏"
                dialog.cancelListener = listener
                dialog.sureText = "重试"
                dialog.sureListener = ReconnectClickListener
                dialog.enqueue()
            }
            6107 -> {
                (EventBusHolder.bus as EventBusImpl).post(InputStateEvent.Loading(false))
            }
        }
    }

    /**
     * Only logs that the 6623 camera message could not be parsed.
     */
    private fun r(remoteCameraMsg: RemoteCameraMsg?) {
        Logger.error("ObreVo", "makeCameraWithConfig: remoteCameraMSG = NULL !!")
    }

    /**
     * Hides loading, then restarts the play-id poll 60 s from now. Removing the poll first keeps
     * only one run pending when this is called again.
     */
    override fun startGameScreen() {
        (EventBusHolder.bus as EventBusImpl).post(InputStateEvent.Loading(false))
        uiHandler.removeCallbacks(playIdPollTask)
        uiHandler.postDelayed(playIdPollTask, 60000)
        val api = messageApi
        if (api != null) {
            api.messageApi.dismiss()
        }
        // Quality priority is the saved local value, then the playing data's wlDefaultQuality,
        // then the request's own value. For example, with nothing saved and wlDefaultQuality high,
        // the request becomes high and sendQuality uses index 2.
        var uiQualifier = runtimeRequest?.quality
        // 优先使用本地高级设置的值，其次使用mini配置的默认值
        var localQuality = FpsSupport.savedQuality()
        if (TextUtils.isEmpty(localQuality)) {
            val defaultWlParam: DataGamesPlaying? =
                ServiceLocator.getService("gaming", GamePlayingService::class.java).playingLiveData.value
            if (defaultWlParam != null) {
                localQuality = defaultWlParam.wlDefaultQuality
                if (localQuality != null) {
                    Logger.infoWith("ObreVo", "use wlDefaultQuality", localQuality)
                    uiQualifier = localQuality
                }
            }
        } else {
            uiQualifier = localQuality
        }
        // 保存quality
        if (!TextUtils.isEmpty(uiQualifier)) {
            runtimeRequest?.quality = uiQualifier
        }
        // Nothing is sent when every source left the quality null.
        runtimeRequest?.quality?.also {
            sendQuality(it, null)
            (EventBusHolder.bus as EventBusImpl).post(QualityEvent(it))
        }
    }

    /**
     * reportError adds the offset, so this is reported as 491000000. The generic dialog still
     * shows 1000000.
     */
    override fun videoCodecError(s: String) {
        reportError(1000000, s)
        showErrorDialog(1000000)
    }

    /**
     * The vararg array is wrapped and unwrapped again, so data is keyData itself. Its first
     * element selects the command.
     */
    override fun logNow(vararg keyData: Any?) {
        val agent = pcInputConverter ?: return
        val data = arrayOf<Any?>(keyData)[0] as? Array<*>
        if (data != null && data.isNotEmpty()) {
            CGApp.logDebug {
                "convertAndSend: ${data.contentToString()}"
            }

            val command = data[0]
            if ("obrevo" == command) {
                // A "obrevo" mouse command needs seven slots: command, keyCode, mouseStatus,
                // offsetX, offsetY, eventX, eventY. Shorter arrays are ignored.
                if (data.size >= 7) {
                    // Missing or mistyped slots become null or 0f, and a null key or status skips
                    // the SDK call.
                    val keyCode = data[1] as? Int
                    val mouseStatus = data[2] as? Int
                    // Only these two statuses add to the converter's running offsets. For example,
                    // offsets 3 and -2 add to whatever totals are already stored.
                    if (mouseStatus == 8213 || mouseStatus == 2) {
                        val offsetX = data[3] as? Float ?: 0f
                        val offsetY = data[4] as? Float ?: 0f
                        agent.offsetX += offsetX
                        agent.offsetY += offsetY
                    }

                    val eventX = data[5] as? Float ?: 0f
                    val eventY = data[6] as? Float ?: 0f
                    if (eventX > 0 || eventY > 0) {
                        val cursor = agent.sessionInfo
                        if (cursor != null) {
                            // Rounds to the nearest pixel: 12.6 becomes 13, and 12.4 becomes 12.
                            val left = (eventX + 0.5f).toInt()
                            val top = (0.5f + eventY).toInt()
                            // move the cursor image only when it is shown and its position changed
                            if (left > 0 && top > 0 && cursor.isReady() && (cursor.left != left || cursor.top != top)) {
                                val image: ImageView? = cursor.imageView
                                if (image != null && image.visibility == View.VISIBLE) {
                                    cursor.left = left
                                    cursor.top = top
                                    val view: View? = cursor.imageView
                                    if (view != null) {
                                        val params = view.layoutParams as FrameLayout.LayoutParams
                                        params.leftMargin = cursor.left
                                        params.topMargin = cursor.top
                                        view.layoutParams = params
                                    }
                                }
                            }
                        }
                    }

                    // The mouse event goes to the SDK whether or not the cursor image moved. It
                    // carries the accumulated offsets, not the offsets of this single event.
                    if (keyCode != null && mouseStatus != null) {
                        WLCGConfig.onMouseEventKeyCode(keyCode, mouseStatus, agent.offsetX, agent.offsetY, eventX, eventY)
                    }
                }
            } else if (command == 104 || command == 105) {
                // The key can be an Int or a String whose part before the first space is parsed.
                // For example, "65 A" gives 65. Anything else becomes -1, which normally finds no
                // mapping.
                if (data.size >= 2) {
                    var vk = (data[1] as? Int) ?: -1
                    if (vk == -1) {
                        vk = (data[1] as? String)?.substringBefore(' ')?.toIntOrNull() ?: -1
                    }
                    val ncgCode = agent.keyCodeMap[vk]
                    if (ncgCode == null) {
                        CGApp.logError {
                            "no mapping ncg key code from ${data.contentToString()}"
                        }
                    } else {
                        CGApp.logDebug {
                            "ncg key code: $ncgCode"
                        }
                        // 104 is sent with 8210 and 105 with 8211.
                        WLCGConfig.onKeyBoardEvent(ncgCode, if (command == 104) 8210 else 8211)
                    }
                }
            } else if (command == 135) {
                // The clipboard text arrives as Base64 without line wraps. It is decoded as UTF-8
                // and sent to the game as a message.
                if (data.size >= 2) {
                    val base64Str = data[1] as? String
                    if (base64Str != null) {
                        val text = String(Base64.decode(base64Str, Base64.NO_WRAP), Charsets.UTF_8)
                        WLCGConfig.sendMSGToGame(text)
                        Logger.info("WLPcInputConverter", "CMD_PASTE:$text")
                    }
                }
            } else if (command == 132) {
                if (data.size >= 2) {
                    val curFps = data[1] as? Int
                    if (curFps != null) {
                        // Only 60 and 30 change the SDK frame rate. Any other value is ignored.
                        when (curFps) {
                            60 -> {
                                Logger.info("WLFpsHandler", "switch to 60 fps")
                                WLCGConfig.setFps(60)
                            }
                            30 -> {
                                Logger.info("WLFpsHandler", "switch to 30 fps")
                                WLCGConfig.setFps(30)
                            }
                        }
                    }
                }
            } else {
                CGApp.logError {
                    "no handler for $command"
                }
            }
        }
    }

    /**
     * Clears the flag that 6066 set, so the next idle report can post a tip again. It posts only
     * when a tip was actually shown.
     */
    override fun pauseIdle() {
        val handler = userIdleHandler
        if (handler.idleEnabled) {
            handler.idleEnabled = false
            (EventBusHolder.bus as EventBusImpl).post(WLUserIdleHandler.IdleEvent(false, false))
        }
    }

    override fun getStats(): KeyMappingSelectPresenter {
        return sessionChannel
    }

    override fun getRtcReporter(): IRtcReporter {
        return rtcStats
    }

    /**
     * Built on first use and cached, so release shuts down the same instance.
     */
    override fun getNetChecker(): TouchEventCallback {
        val device = inputDevice
        if (device != null) {
            return device
        }
        val created = NetChecker(!("pc" == "pc"))
        inputDevice = created
        return created
    }

    override fun getConnection(): WsManager? = null

    override fun OnGamePadVibration(gamepad: Int, lLargeMotor: Int, RSmallMotor: Int) {
        Logger.info("ObreVo", "OnGamePadVibration:$gamepad $lLargeMotor $RSmallMotor")
    }

    /**
     * Resumes the SDK. pause and suspend both call onPause.
     */
    override fun onEnterForeground() {
        WLCGConfig.onResume()
    }

    fun onStart() { }

    override fun isEnabled(): Boolean {
        return active
    }

    /**
     * Can be called from any thread, because runOnUi switches to the UI thread.
     */
    @AnyThread
    fun showErrorDialog(code: Int) {
        runOnUi(ShowErrorDialogTask(code))
    }

    override fun pause() {
        WLCGConfig.onPause()
    }

    override fun getQualityMonitor(): FpsSupport {
        return qualitySettings
    }

    override fun setInputConnected(isFullscreen: Boolean) { }

    override fun logDelayed(vararg b: Any?) {
        if (b.isEmpty()) {
            return
        }
        // Every command is handed to logNow on the main looper 16 ms later, so it never
        // runs on the caller's stack.
        uiHandler.postDelayed(
            {
                logNow(*b)
            },
            16L
        )
    }

    /**
     * Created once and cached. The comparison of two equal literals selects InputMode.Pc.
     */
    override fun getConfig(): InputMode {
        if (inputMode == null) {
            inputMode =
                if ("pc" == "pc") InputMode.Pc() else InputMode.Mobile()
        }
        return inputMode!!
    }

    override fun onCursorData(cursorData: String?) { }

    override fun onCursorPos(relatedX: Int, relatedY: Int) { }

    override fun onGamePadSwitchMouse(isOn: Boolean, gamepadInfo: String?) {
        Logger.info("ObreVo", "onGamePadSwitchMouse")
    }

    override fun onVirtualConnect(code: Int, msg: String?, gamepadInfo: String?) {
        Logger.info("ObreVo", "onVirtualConnect")
    }

    override fun onVirtualDisConnect(code: Int, msg: String?, gamepadInfo: String?) {
        Logger.info("ObreVo", "onVirtualConnect")
    }

    override fun onVirtualGamePadAxisEvent(vId: Int, lx: Int, ly: Int, inDown: Int) {
        Logger.info("ObreVo", "onVirtualGamePadAxisEvent")
    }

    override fun onVirtualGamePadOnkKey(vId: Int, value: Int, isDown: Int) {
        Logger.info("ObreVo", "onVirtualGamePadOnkKey")
    }

    override fun onWechatVirtualQrData(url: String?) {
        Logger.info("ObreVo", "onWechatVirtualQrData")
    }

    override fun getCommandHelper(): CommandHelper {
        return commandHelper
    }

    override fun showConfigView() { }

    fun onStop() { }

    fun onDetach() { }

    override fun getRuntimePlugin(): KeyEventHandler? = gameSettings

    override fun getLogQueue(): DownloadController<String>? = null

    override fun resetState() { }

    override fun getSessionInfo(): SessionInfo? = null

    override fun suspend() {
        WLCGConfig.onPause()
    }

    /**
     * The release is posted on the main looper after delayMs milliseconds.
     */
    override fun scheduleRelease(delayMs: Int) {
        uiHandler.postDelayed({ release() }, delayMs.toLong())
    }

    /**
     * With an activity, runOnUiThread runs the task at once on the UI thread or posts it. Without
     * one, the task is posted to the main-looper handler.
     */
    fun runOnUi(runnable: Runnable) {
        if (gameContainer?.getActivity() != null) {
            gameContainer?.getActivity()?.runOnUiThread(runnable)
        } else {
            uiHandler.post(runnable)
        }
    }

    override fun getRequest(): RuntimeRequest? {
        return runtimeRequest
    }

    /**
     * Polls the server on the main looper to check that the play id is still known. The chain
     * stops for good once the activity is gone or finishing, or the container is detached, because
     * it is then not posted again.
     */
    inner class PlayIdPoller : Runnable {

        override fun run() {
            // 播放中才进行轮询
            if (gameContainer?.getActivity() != null) {
                val act = gameContainer?.getActivity()!!
                if (!act.isFinishing) {
                    val container = gameContainer
                    if (container != null && ViewCompat.isAttachedToWindow(container)) {
                        if (playingId.isNotEmpty()) {
                            val id = playingId
                            val onMissing = PlayIdRequestTask()
                            // For example, play id p1 and session s1 give
                            // /api/v1/wl/play_id/p1?session_id=s1, with an empty session id when
                            // there are no parameters.
                            val url = ApiPaths.format(
                                "/api/v1/wl/play_id/%s?session_id=%s",
                                id,
                                ServiceLocator.get(ObreVoPlugin::class.java).paramResponse?.sessionId ?: ""
                            )

                            val request: SimpleHttp.Request<*> = CheckRequest(id, url)
                            request.responseHandler = PlayIdChecker(onMissing)
                            request.failListener = NoOpCallback.INSTANCE
                            SimpleHttp.GroupRequest.enqueue(request)
                        }
                        // Reschedules every five minutes even when no request was sent. Removing
                        // first keeps a single pending run.
                        uiHandler.removeCallbacks(this)
                        uiHandler.postDelayed(this, pollIntervalMs.toLong())
                    }
                }
            }
        }

        /**
         * Handed to PlayIdChecker. It switches to the UI thread before stopping the session.
         */
        inner class PlayIdRequestTask : Runnable {
            override fun run() {
                runOnUi(PlayIdMissingTask())
            }

            inner class PlayIdMissingTask : Runnable {
                override fun run() {
                    // Stops polling, reports 6075, which is sent as 490006075, and shows the
                    // generic dialog with 6075.
                    uiHandler.removeCallbacks(this@PlayIdPoller)
                    reportError(6075, "5min轮询play_id为空或者不存在，主动退出(wl/play_id/)")
                    runOnUi(ShowErrorDialogTask(6075))
                }
            }
        }
    }

    /**
     * Retry button for the network dialog in startGameError. It asks the SDK to reconnect.
     */
    private object ReconnectRetryListener : View.OnClickListener {
        override fun onClick(v: View) {
            WLCGConfig.reconnectServer()
        }
    }

    /**
     * Retry button for the info code 6106 dialog, with the same reconnect call.
     */
    private object ReconnectClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            WLCGConfig.reconnectServer()
        }
    }
}
