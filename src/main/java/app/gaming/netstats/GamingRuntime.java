/*
 * Runs one remote game session by tying a WebSocket signalling link (WsManager) to an RTC media
 * session (RtcClient) and reporting state on the event bus. start() stores the request and opens
 * the socket once the input config reports a resolution. onConnected then sends auth, and an
 * OfferData push in onPushMessage sets up the data channel and answers the offer. Worker-thread
 * callbacks post their event-bus and UI work to mainHandler. ICE state changes drive failTask, the
 * delay timer holds back loading changes until the first frame, and release() tears the whole
 * session down.
 */
package app.gaming.netstats;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.InputDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.config.CustomizeSettings;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.Input.MouseType;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.idle.UserIdleHandler;
import com.netease.android.cloudgame.gaming.ws.data.AnswerData;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.gaming.ws.data.ErrorData;
import com.netease.android.cloudgame.gaming.ws.data.InfoData;
import com.netease.android.cloudgame.gaming.ws.data.OfferData;
import com.netease.android.cloudgame.gaming.ws.data.QualityData;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.DevicesUtils;

import app.context.AppContextHolder;
import app.event.EventBus;
import app.event.EventBusHolder;
import app.gaming.input.DelayLoadingTimer;
import app.gaming.input.KeyEventHandler;
import app.gaming.keymapping.KeyMappingSelectPresenter;
import app.gaming.net.NetChecker;
import app.gaming.notify.InputStateEvent;
import app.gaming.notify.QuitPrompt;
import app.gaming.notify.ReconnectOverlay;
import app.gaming.session.SessionInfo;
import d.a.a.a.a.streamconfig.FlagPair;
import d.a.a.a.a.streamconfig.InputConfig;
import d.a.a.a.a.streamconfig.TextHolder;
import app.gaming.websocket.WsManager;
import app.log.Logger;
import app.mini.download.DownloadController;
import app.mibetix.AppLog;
import app.mibetix.MiniV1Config;
import app.network.ApiPaths;
import app.network.NetworkMonitor2;
import app.rtc.client.RtcClient;
import app.rtc.client.RtcSession;
import gaming.util.GamingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GamingRuntime implements GamingContext, RtcSession.IceStateListener, WsManager.WsConnectionListener {
    /**
     * Signalling link, created lazily by start() and reused across restarts. Only release() sets
     * it to null, so null means not started or already released.
     */
    @Nullable
    public WsManager connection;
    @Nullable
    public RuntimeRequest request;
    /**
     * Set by attachSession. Offers are ignored until it is set, and release() releases the session
     * but leaves the field in place.
     */
    @Nullable
    public RtcClient rtcSession;
    @Nullable
    public UserIdleHandler idleHandler;
    @Nullable
    public NetChecker netChecker;
    /**
     * Last input-connected state acted on. It is null until the first setInputConnected call and
     * again after resetState, so the next call always counts as a change.
     */
    @Nullable
    public Boolean inputConnected = null;
    public final KeyMappingSelectPresenter stats = new KeyMappingSelectPresenter();
    public final StatsReporter rtcReporter = new StatsReporter();
    public final CommandHelper commandHelper = new CommandHelper();
    public final FpsSupport qualityMonitor = new FpsSupport();
    /**
     * All posted work, including releaseTask and failTask, runs on this handler; release() clears
     * every pending callback on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final InputMode config = new InputMode.DefaultInputMode();
    /**
     * Stops both the connection and the RTC session without releasing them. scheduleRelease posts
     * it after a delay and pause cancels it.
     */
    public final Runnable releaseTask = () -> {
        WsManager connection = this.connection;
        if (connection != null) {
            connection.stop();
        }
        RtcClient rtcSession = this.rtcSession;
        if (rtcSession != null) {
            rtcSession.stop();
        }
    };
    /**
     * Shared reaction to a lost ICE link: show loading through the delay timer, stop stats and ask
     * the connection to check liveness. It runs at once for FAILED and INITFAILED, or 2 s after
     * DISCONNECTED.
     */
    public final Runnable failTask = () -> {
        scheduleLoading(true);
        rtcReporter.stop();
        WsManager connection = this.connection;
        if (connection != null) {
            connection.checkAlive(true);
        }
    };
    /**
     * Frame rate asked for in the auth message. It starts at 30, attachSession sets it to 60 or 30
     * from device support, and onConnected derives it again with the resolution check.
     */
    public int tryFps = 30;
    /**
     * Whether the remote index has been sent since the last resetState; setInputConnected sends it
     * once.
     */
    public boolean inputNotified = false;
    // Server input commands arriving over the data channel are handled on the main thread
    public final InputChannelManager pingSender = new InputChannelManager(this, data -> mainHandler.post(() -> {
        // String.valueOf(0) is "0", so only commands starting with that character are acted on: a
        // command "01" is handled, "10" is dropped.
        if (data.getCmd().startsWith(String.valueOf(0))) {
            handleServerInput(data);
        }
    }));
    /**
     * Built with mainHandler and this runtime. Its armed flag and deadline hold back loading-state
     * changes until the first-frame input arrives or the deadline passes.
     */
    public final DelayLoadingTimer delayLoader = new DelayLoadingTimer(mainHandler, this);

    public GamingRuntime(RuntimeOptions options) {
    }

    /**
     * Called on a worker thread for each pushed message. Only the first matching branch runs, and
     * any other data type is dropped.
     */
    @Override
    @WorkerThread
    public final void onPushMessage(WsManager connection, Data data, String errorMessage) {
        Handler handler;
        Runnable WsConfirmOffer;
        // An offer is used only when it is valid and an RTC session is attached; otherwise it
        // matches no later branch and is ignored.
        if ((data instanceof OfferData) && ((OfferData) data).isValid() && this.rtcSession != null) {
            OfferData offerData = (OfferData) data;
            RuntimeRequest request = this.request;
            // Mic support is added to the offer only when request.isPlayingMyGame() holds.
            if (request != null && request.isPlayingMyGame()) {
                offerData.supportMic();
            }
            // The data channel is set up before the offer is handled, and its success flag is
            // later stored on the reporter as useDataChannel on the main thread.
            boolean setupDataChannel = pingSender.setupDataChannel(rtcSession);
            // The answer SDP goes back over the same connection that delivered the offer.
            rtcSession.handleOffer(offerData.sdp, offerData.option, answer -> connection.send(new AnswerData(answer)));
            rtcReporter.offerIp = offerData.getOfferIp();
            rtcReporter.rtcSessionId = offerData.getRtcSession();
            mainHandler.post(() -> setFirstFrameReady(setupDataChannel));
        } else if (data instanceof CloseData) {
            WsManager currentConnection = this.connection;
            if (currentConnection != null) {
                currentConnection.stop();
            }
            RtcClient rtcClient = this.rtcSession;
            if (rtcClient != null) {
                rtcClient.stop();
            }
            handler = this.mainHandler;
            WsConfirmOffer = () -> ((EventBus) EventBusHolder.bus).post(data);
            handler.post(WsConfirmOffer);
        } else if (data instanceof ErrorData) {
            handler = this.mainHandler;
            WsConfirmOffer = () -> ((EventBus) EventBusHolder.bus).post(data);
            handler.post(WsConfirmOffer);
        } else if (data instanceof ServerInputData) {
            // Server input pushed over the socket takes the same handler as data-channel input, on
            // the main thread.
            handler = this.mainHandler;
            WsConfirmOffer = () -> handleServerInput((ServerInputData) data);
            handler.post(WsConfirmOffer);
        } else if (data instanceof InfoData) {
            String info = ((InfoData) data).getInfo();
            // A null info leaves the previous server name in place.
            if (info != null) {
                this.rtcReporter.serverName = info;
            }
        }
    }

    @Override
    @UiThread
    public final void attachSession(@NonNull RtcClient rtcSession) {
        this.rtcSession = rtcSession;
        // Registers this runtime as the session's state callback, so ICE changes reach
        // onIceStateChanged.
        rtcSession.stateCallback = this;
        // This rate is provisional; onConnected works it out again before auth is sent.
        tryFps = GamingUtil.isHighFpsSupported(AppContextHolder.getContext()) ? 60 : 30;
        AppLog.instance.onRtcAttached();
    }

    /**
     * Handles one server input command on the main thread. Mouse status is synced first, and the
     * keyboard request is checked on its own. Then exactly one of the pay, first-frame,
     * disconnect, connect or pass-through branches runs.
     */
    public final void handleServerInput(ServerInputData serverInputData) {
        serverInputData.syncMouseStatus();
        boolean hasGamepad = false;
        // Any connected gamepad suppresses the simple keyboard. A null or empty id list counts as
        // no gamepad.
        int[] deviceIds = InputDevice.getDeviceIds();
        if (deviceIds != null && deviceIds.length > 0) {
            for (int deviceId : deviceIds) {
                if (CommandHelper.isGamepad(CommandHelper.findDevice(deviceId))) {
                    hasGamepad = true;
                    break;
                }
            }
        }
        if (!hasGamepad && serverInputData.isShowKeyboardInput()) {
            ((EventBus) EventBusHolder.bus).post(new InputConfig(KeyBoardType.SIMPLE_KEYBOARD, MouseType.NONE));
        }
        if (serverInputData.isPayInput()) {
            ((EventBus) EventBusHolder.bus).post(new TextHolder(serverInputData.getPayRequest()));
        } else if (serverInputData.isGameFirstFrame()) {
            // First frame: the deadline moves to now, so later loading requests pass at once. If
            // the timer was armed, it is disarmed, its timeout is removed and the held loading
            // state is delivered.
            DelayLoadingTimer timer = this.delayLoader;
            Logger.info("DelayLoadingHandler", "markGameFirstFrame", Boolean.valueOf(timer.timeoutArmed), Long.valueOf(timer.deadline));
            timer.deadline = System.currentTimeMillis();
            if (timer.timeoutArmed) {
                timer.timeoutArmed = false;
                timer.handler.removeCallbacks(timer);
                timer.loadingCallback.postLoadingState(timer.pending);
            }
        } else if (serverInputData.isInputDisconnect()) {
            ((EventBus) EventBusHolder.bus).post(new InputStateEvent.State(true));
        } else if (serverInputData.isInputConnect()) {
            ((EventBus) EventBusHolder.bus).post(new InputStateEvent.State(false));
            // A reconnected input channel gets the remote index again.
            sendRemoteIdx();
        } else {
            ((EventBus) EventBusHolder.bus).post(serverInputData);
        }
    }

    /**
     * Tells the server the session is ending. request.isPlayingMyGame() picks either the
     * games-playing endpoint or the live-room release_control endpoint, and both requests share
     * the same success and failure listeners.
     */
    public final void releaseControl(@NonNull RuntimeRequest runtimeRequest, @Nullable Runnable runnable) {
        this.request = runtimeRequest;
        SimpleHttp.SuccessListener onSuccess = new FinallyRunner(runnable);
        // On failure, retry once without a callback and continue anyway
        SimpleHttp.FailListener onFail = (code, message) -> {
            // The retry passes a null runnable, so its own failure does nothing and at most one
            // retry is made.
            if (runnable != null) {
                releaseControl(runtimeRequest, null);
                runnable.run();
            }
        };
        // request.gameCode reads the field set above, so it equals runtimeRequest.gameCode.
        SimpleHttp.Request2 postRequest = runtimeRequest.isPlayingMyGame()
                ? new SimpleHttp.ApiStartGameResponse<SimpleHttp.Response>(ApiPaths.instance.baseUrl
                + "/api/v2/users/@me/games-playing" + "/" + request.gameCode) {
            {
                successListener = onSuccess;
                failListener = onFail;
            }
        } : new SimpleHttp.GroupRequest<SimpleHttp.Response>(ApiPaths.instance.baseUrl
                + "/api/v2/live-room/@me/op/release_control") {
            {
                successListener = onSuccess;
                failListener = onFail;
            }
        };
        SimpleHttp.GroupRequest.execute(postRequest);
    }

    /**
     * Records on the stats reporter whether the data channel was set up.
     */
    public void setFirstFrameReady(boolean available) {
        rtcReporter.useDataChannel = available;
    }

    /**
     * Tears down the session in order. It disarms the delay timer, then destroys and drops the
     * connection so start() builds a new one. It then releases RTC, stops the heartbeat and
     * network listener, clears every pending main-thread callback, and stops stats, the idle
     * handler and the net checker.
     */
    @Override
    public final void release() {
        DelayLoadingTimer timer = this.delayLoader;
        timer.timeoutArmed = false;
        timer.handler.removeCallbacks(timer);
        WsManager connection = this.connection;
        if (connection != null) {
            connection.destroy();
            this.connection = null;
        }
        RtcClient rtcClient = this.rtcSession;
        if (rtcClient != null) {
            rtcClient.release();
        }
        InputChannelManager sender = this.pingSender;
        sender.terminateHeartBeat();
        NetworkMonitor2.instance.unregister(sender);
        this.mainHandler.removeCallbacksAndMessages(null);
        this.rtcReporter.stop();
        UserIdleHandler userIdleHandler = this.idleHandler;
        if (userIdleHandler != null) {
            userIdleHandler.destroy();
            ((EventBus) EventBusHolder.bus).unregister(userIdleHandler);
        }
        NetChecker netChecker = this.netChecker;
        if (netChecker != null) {
            netChecker.stop();
        }
    }

    /**
     * Undoes scheduleRelease: it clears the connection's paused flag, cancels a pending
     * releaseTask and asks for a liveness check with false. Example: scheduleRelease(5000)
     * followed by pause() 2 s later keeps both links running.
     */
    @Override
    public final void pause() {
        WsManager connection = this.connection;
        if (connection != null) {
            connection.paused = false;
        }
        this.mainHandler.removeCallbacks(this.releaseTask);
        WsManager currentConnection = this.connection;
        if (currentConnection != null) {
            currentConnection.checkAlive(false);
        }
    }

    /**
     * Cancels a delayed failTask and performs its steps right away, also marking the connection
     * active before the liveness check.
     */
    @Override
    public void suspend() {
        this.mainHandler.removeCallbacks(this.failTask);
        scheduleLoading(true);
        this.rtcReporter.stop();
        WsManager connection = this.connection;
        if (connection != null) {
            connection.active = true;
            this.connection.checkAlive(true);
        }
    }

    /**
     * Stores the wanted state as pending, then forwards it unless the timer is armed and its
     * deadline is still ahead. Example: with the timer armed and the deadline 800 ms away,
     * scheduleLoading(true) only logs "block 800ms". handleServerInput delivers the pending value
     * if the first frame arrives while the timer is still armed.
     */
    public final void scheduleLoading(boolean loading) {
        DelayLoadingTimer timer = this.delayLoader;
        timer.pending = loading;
        if (!timer.timeoutArmed || System.currentTimeMillis() > timer.deadline) {
            timer.loadingCallback.postLoadingState(loading);
        } else {
            Logger.debug("DelayLoadingHandler", "block " + (timer.deadline - System.currentTimeMillis()) + "ms");
        }
    }

    /**
     * Sends device details for gameCode as a POST whose success and failure are both ignored. The
     * user agent is stored under both appVersion and userAgent. codecs lists hevc before h264
     * whatever their order in the codec string, so "h264,hevc" gives ["hevc","h264"]. A
     * JSONException leaves the payload part-built, possibly as {}, and it is still sent.
     */
    public final void reportDeviceInfo(String gameCode) {
        Map<String, String> deviceInfoMap = DevicesUtils.getDeviceInfo();
        JSONObject deviceInfo = new JSONObject(deviceInfoMap);
        final JSONObject payload = new JSONObject();
        try {
            String userAgent = DevicesUtils.getUserAgent("native");
            deviceInfo.put("appVersion", userAgent);
            deviceInfo.put("userAgent", userAgent);
            JSONArray codecs = new JSONArray();
            String codec = deviceInfoMap.get("codec");
            if (codec != null && codec.contains("hevc")) {
                codecs.put("hevc");
            }
            if (codec != null && codec.contains("h264")) {
                codecs.put("h264");
            }
            deviceInfo.put("codecs", codecs);
            payload.put("device_info", deviceInfo);
        } catch (JSONException ignored) {
        }
        String url = ApiPaths.instance.baseUrl + "/api/v2/users/@me/games-playing" + "/" + gameCode;
        Logger.logRequest(url, payload.toString());
        SimpleHttp.PostRequestV2 postRequest = new SimpleHttp.PostRequestV2<SimpleHttp.Response>(url) {
            {
                body = payload.toString();
                failListener = SilentErrorListenerThree.INSTANCE;
                successListener = NoopResponseListenerTwo.INSTANCE;
            }
        };
        SimpleHttp.GroupRequest.execute(postRequest);
    }

    /**
     * Returns false and changes nothing when the request is null or not ready. Otherwise it stores
     * the request, reuses or creates the connection, and starts the idle handler at once while the
     * socket waits for a resolution.
     */
    @Override
    @UiThread
    public final boolean start(@Nullable RuntimeRequest runtimeRequest) {
        if (runtimeRequest == null || !runtimeRequest.isReady()) {
            return false;
        }
        this.request = runtimeRequest;
        if (this.connection == null) {
            this.connection = new WsManager();
        }
        // The socket opens only after the config reports a resolution. Width and height are
        // written into the request first, so onConnected can check 60 fps support against them.
        // The callback reads this.request, so a later start() before it fires uses the newer
        // request.
        this.config.awaitResolution((width, height) -> {
            RuntimeRequest request = this.request;
            request.width = width;
            request.height = height;
            this.connection.start(request.socketUrl, request.encrypt, this);
        });
        if (this.idleHandler == null) {
            this.idleHandler = new UserIdleHandler(this);
        }
        this.idleHandler.start();
        return true;
    }

    /**
     * Marks the connection paused and schedules releaseTask again, keeping at most one pending.
     * Example: scheduleRelease(1000) at t=0 and again at t=500 releases at t=1500.
     */
    @Override
    public final void scheduleRelease(int delayMs) {
        WsManager connection = this.connection;
        if (connection != null) {
            connection.paused = true;
        }
        this.mainHandler.removeCallbacks(this.releaseTask);
        this.mainHandler.postDelayed(this.releaseTask, (long) delayMs);
    }

    /**
     * Quits the connection, asks the server to release control and marks the idle handler
     * inactive. When a request exists, runnable runs through releaseControl's callbacks.
     */
    @Override
    @UiThread
    public final void releaseAndRun(@NonNull Runnable runnable) {
        WsManager connection = this.connection;
        if (connection != null) {
            connection.quit();
        }
        // With no request, releaseControl is skipped and the runnable runs at once.
        RuntimeRequest runtimeRequest = this.request;
        if (runtimeRequest != null) {
            releaseControl(runtimeRequest, runnable);
        } else {
            runnable.run();
        }
        UserIdleHandler userIdleHandler = this.idleHandler;
        if (userIdleHandler != null) {
            userIdleHandler.active = false;
            userIdleHandler.stop();
        }
    }

    /**
     * Only IceConnectionState events act. DISCONNECTED schedules failTask 2 s out and returns;
     * FAILED runs it at once; INITFAILED runs it and reports code 1006 with the error and region.
     * Every other state, and FAILED or INITFAILED after running, removes any pending failTask. So
     * DISCONNECTED followed by another state within 2 s never runs failTask.
     */
    @Override
    public final void onIceStateChanged(String state, String iceConnectionState, String errorMessage) {
        if ("IceConnectionState".equals(state)) {
            if ("DISCONNECTED".equals(iceConnectionState)) {
                this.mainHandler.postDelayed(this.failTask, 2000L);
                return;
            }
            if ("FAILED".equals(iceConnectionState)) {
                this.failTask.run();
            } else if ("INITFAILED".equals(iceConnectionState)) {
                this.failTask.run();
                HashMap map = new HashMap<>();
                map.put("errmsg", errorMessage);
                // Region fields are added only when a request exists.
                RuntimeRequest runtimeRequest = this.request;
                if (runtimeRequest != null) {
                    map.put("region", runtimeRequest.region);
                    map.put("region_name", this.request.regionName);
                }
                ((ReporterImpl) AppContextHolder.getReporter()).report(1006, map);
            }
            this.mainHandler.removeCallbacks(this.failTask);
        }
    }

    /**
     * Same as onIceStateChanged with an empty error message.
     */
    @Override
    public final void onIceStateShort(String state, String iceConnectionState) {
        onIceStateChanged(state, iceConnectionState, "");
    }

    /**
     * Acts only on a change, or on the first call after resetState: it logs code 131 with 1 or 0,
     * stores the value and posts a BooleanEvent. Example: calls with true, true, false log twice.
     * Separately, the remote index is sent once until resetState.
     */
    @Override
    public final void setInputConnected(boolean enabled) {
        Boolean value = this.inputConnected;
        if (value == null || !value.equals(enabled)) {
            logNow(131, enabled ? 1 : 0);
            this.inputConnected = enabled ? Boolean.TRUE : Boolean.FALSE;
            ((EventBus) EventBusHolder.bus).post(new BooleanEvent(this.inputConnected, null));
        }
        if (!this.inputNotified) {
            sendRemoteIdx();
            this.inputNotified = true;
        }
    }

    /**
     * Decides whether codec can be decoded at width by height for 60 fps, using the device model
     * and CPU name. Each of these can be replaced by a settings override, and the result is
     * logged.
     */
    public static boolean isSupport60fps(String codec, int width, int height) {
        String model = CustomizeSettings.instance.getString2("apk_decoder_model_override", Build.MODEL);
        boolean canDecodeAtResolution = GamingUtil.canDecodeAtResolution(codec, width, height, model,
                CustomizeSettings.instance.getString2("apk_decoder_cpu_override", DevicesUtils.getCpuName(CGApp.getContext())));
        Logger.info("RunningContextImpl", "rtc resolution isSupport60fps", Integer.valueOf(width), Integer.valueOf(height), codec, Boolean.valueOf(canDecodeAtResolution));
        return canDecodeAtResolution;
    }

    /**
     * Empty calls are dropped. Otherwise the arguments are joined with spaces and sent 16 ms later
     * from the main thread, unlike logNow, which sends at once.
     */
    @Override
    public final void logDelayed(Object... objArr) {
        if (objArr.length != 0) {
            this.mainHandler.postDelayed(() -> sendLog(TextUtils.join(" ", objArr)), 16L);
        }
    }

    /**
     * Hops to the main thread before applyLoadingState.
     */
    public void postLoadingState(boolean loading) {
        this.mainHandler.post(() -> applyLoadingState(loading));
    }

    /**
     * The state event is posted before any of the steps for loading false run.
     */
    public void applyLoadingState(boolean loading) {
        ((EventBus) EventBusHolder.bus).post(new InputStateEvent.State(loading));
        // Ending the loading state hides the reconnect banner, restarts stats and re-sends the remote
        // index.
        if (!loading) {
            ReconnectOverlay.hideBanner();
        }
        if (!loading) {
            this.rtcReporter.start(this.request, this.rtcSession);
        }
        if (!loading) {
            sendRemoteIdx();
        }
    }

    @Override
    @WorkerThread
    public final void onConnecting() {
        // Stopping stats and the loading request through the delay timer are both posted to the
        // main thread.
        this.mainHandler.post(this.rtcReporter::stop);
        this.mainHandler.post(() -> scheduleLoading(true));
    }

    /**
     * On the main thread, stops the RTC session and prompts the user to quit with the
     * network-unreachable message; the connection is left as it is.
     */
    @Override
    @WorkerThread
    public final void onReconnectFailed() {
        this.mainHandler.post(() -> {
            RtcClient rtcClient = this.rtcSession;
            if (rtcClient != null) {
                rtcClient.stop();
            }
            ((EventBus) EventBusHolder.bus).post(new QuitPrompt.QuitOptions(R.string.gaming_network_unreachable));
        });
    }

    /**
     * Sends message over the input channel with the current time in milliseconds appended after a
     * space.
     */
    public final void sendLog(@NonNull String message) {
        this.pingSender.sendInput(message + " " + System.currentTimeMillis());
    }

    /**
     * Sends code 115, then 0, then the request's remote index, for example "115 0 3 <millis>" for
     * index 3. Nothing is sent without a request.
     */
    public final void sendRemoteIdx() {
        if (this.request != null) {
            logNow(115, 0, this.request.remoteIdx);
        }
    }

    /**
     * Empty argument lists send nothing.
     */
    @Override
    @UiThread
    public final void logNow(Object... objArr) {
        if (objArr.length != 0) {
            sendLog(TextUtils.join(" ", objArr));
        }
    }

    @Override
    @NonNull
    public KeyMappingSelectPresenter getStats() {
        return stats;
    }

    @Override
    @NonNull
    @UiThread
    public final IRtcReporter getRtcReporter() {
        return rtcReporter;
    }

    /**
     * Created on first use with false and kept; release() stops it, but the same instance is still
     * returned afterwards.
     */
    @Override
    @NonNull
    public TouchEventCallback getNetChecker() {
        if (netChecker == null) {
            netChecker = new NetChecker(false);
        }
        return netChecker;
    }

    @Override
    public WsManager getConnection() {
        return connection;
    }

    /**
     * Defers to GamingHelper.isSupported, which returns false.
     */
    @Override
    public boolean isEnabled() {
        return GamingHelper.isSupported(this);
    }

    /**
     * Always null here.
     */
    @Override
    @Nullable
    public SessionInfo getSessionInfo() {
        return null;
    }

    @Override
    @NonNull
    public FpsSupport getQualityMonitor() {
        return qualityMonitor;
    }

    @Override
    @NonNull
    public InputMode getConfig() {
        return config;
    }

    /**
     * Does nothing without a connection, so callback is never invoked then.
     */
    @Override
    public final void sendQuality(@NonNull String quality, @Nullable WsManager.ResponseCallback callback) {
        WsManager connection = this.connection;
        if (connection == null) {
            return;
        }
        connection.sendAndRegister(new QualityData(quality), true, callback);
    }

    @Override
    @NonNull
    public final CommandHelper getCommandHelper() {
        return commandHelper;
    }

    /**
     * Defers to GamingHelper.getPlugin, which returns null.
     */
    @Override
    @Nullable
    public KeyEventHandler getRuntimePlugin() {
        return GamingHelper.getPlugin(this);
    }

    /**
     * Always null; no log queue is kept.
     */
    @Override
    @Nullable
    public DownloadController<String> getLogQueue() {
        return null;
    }

    /**
     * Makes the next setInputConnected act like a first call: it logs, posts and sends the remote
     * index again.
     */
    @Override
    public void resetState() {
        inputConnected = null;
        inputNotified = false;
    }

    /**
     * No foreground handling.
     */
    @Override
    public void onEnterForeground() {
    }

    /**
     * Called on a worker thread once the socket connects, and it sends nothing without a request.
     * The rate asked for is 60 only when the device supports high fps and can run 60 fps at the
     * request's width and height; otherwise it is 30.
     */
    @Override
    @WorkerThread
    public final void onConnected(WsManager connection) {
        if (request != null) {
            boolean supported = GamingUtil.isHighFpsSupported(AppContextHolder.getContext());
            int highFps = 60;
            if (supported) {
                RuntimeRequest runtimeRequest = request;
                supported = DevicesUtils.isSupportFps(runtimeRequest.width, runtimeRequest.height, 60);
                Logger.debug("RunningContextImpl", "is exist support 60fps:" + supported);
            }
            tryFps = !supported ? 30 : highFps;
            Logger.debug("RunningContextImpl", "mTryFps:" + tryFps);
            // Auth responses: ErrorData is forwarded to the bus, and ResultData wires up stats on
            // the main thread. Other responses are ignored.
            connection.sendAndRegister(request.getAuth(tryFps), false, data -> {
                if (data instanceof ErrorData) {
                    mainHandler.post(() -> ((EventBus) EventBusHolder.bus).post(data));
                }
                if (data instanceof ResultData) {
                    mainHandler.post(() -> {
                        // Held by the reporter until it fires: it starts the delay timer and
                        // heartbeat, then ends loading through scheduleLoading(false).
                        rtcReporter.setPendingAction(() -> {
                            Logger.debug("RunningContextImpl", "rtc first frame callback");
                            delayLoader.start();
                            pingSender.startHeartBeatLoop();
                            scheduleLoading(false);
                        });
                        rtcReporter.setVideoInfoListener((width, height, codec, extra) -> {
                            boolean canDecode = isSupport60fps(codec, width, height);
                            boolean lowFps;
                            if (30 == tryFps) {
                                lowFps = true;
                            } else {
                                lowFps = false;
                            }
                            Logger.info("RunningContextImpl", "rtc resolution", width, height, codec, canDecode, tryFps);
                            // The second FlagPair value is true exactly when 30 fps was asked for.
                            // Example: a decoder that cannot handle the stream at tryFps 30 gives
                            // (true, true). One that can, with high fps enabled and tryFps 60,
                            // gives (false, false).
                            FlagPair event = !canDecode
                                    ? new FlagPair(true, lowFps)
                                    : new FlagPair(!GamingUtil.isHighFpsEnabled(AppContextHolder.getContext()), lowFps);
                            ((EventBus) EventBusHolder.bus).post(event);
                        });
                        // Stats start after both listeners are set, and the result's info is
                        // passed on as the server name. Then the device report and code 1999 with
                        // region are sent.
                        rtcReporter.start(request, rtcSession);
                        rtcReporter.setServerName(((ResultData) data).info);
                        reportDeviceInfo(request.gameCode);
                        HashMap map = new HashMap<>();
                        if (getRequest() != null) {
                            map.put("region", getRequest().region);
                            map.put("region_name", getRequest().regionName);
                        }
                        ((ReporterImpl) AppContextHolder.getReporter()).report(1999, map);
                    });
                }
            });
        }
    }

    /**
     * Pauses the idle handler when one exists, so it does nothing before start().
     */
    @Override
    public void pauseIdle() {
        UserIdleHandler userIdleHandler = idleHandler;
        if (userIdleHandler != null) {
            userIdleHandler.pause();
        }
    }

    @Override
    @Nullable
    public final RuntimeRequest getRequest() {
        return request;
    }
}
