/*
 * Runs one mobile cloud-gaming session by tying the signalling socket, the RTC client, the stats
 * reporter and the input channel together through the main-looper handler. start() picks a stream
 * resolution, applyResolution scales it into the touch mapper and opens the socket, and
 * onConnected authenticates and, on a ResultData reply, starts stats and reports the game as
 * playing. Socket pushes arrive on a worker thread in onPushMessage, which answers the RTC offer
 * and reposts closes, errors and server input to the main thread. ICE state changes drive
 * failTask, and pause, suspend, scheduleRelease and release start, stop or tear down the shared
 * signalClient and rtcClient.
 */
package app.gaming.netstats;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.config.CustomizeSettings;
import com.netease.android.cloudgame.config.MibeTix;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.idle.UserIdleHandler;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.gaming.ws.data.AnswerData;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.gaming.ws.data.ErrorData;
import com.netease.android.cloudgame.gaming.ws.data.InfoData;
import com.netease.android.cloudgame.gaming.ws.data.InputData;
import com.netease.android.cloudgame.gaming.ws.data.OfferData;
import com.netease.android.cloudgame.gaming.ws.data.QualityData;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.event.EventBus;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.context.AppContextHolder;
import app.util.StringUtils2;
import app.log.Logger;
import app.network.ApiPaths;
import app.network.NetworkMonitor2;
import app.rtc.RtcCallbacks;
import app.rtc.client.RtcClient;
import app.mibetix.AppLog;
import app.mibetix.MiniLocalStore;
import app.mibetix.MiniV1Config;
import app.mini.download.LiteVideoDownloader;
import app.gaming.menu.MobileMenuHandler2;
import app.gaming.notify.InputStateEvent;
import app.gaming.notify.NotifyCenterView;
import app.gaming.notify.QuitPrompt;
import app.gaming.notify.ReconnectOverlay;
import app.gaming.websocket.WsManager;
import app.gaming.session.InputMapper;
import app.gaming.session.SessionInfo;
import app.gaming.net.NetChecker;
import app.gaming.streamconfig.SocketOpenedEvent;
import app.gaming.input.KeyEventHandler;
import app.gaming.keymapping.KeyMappingSelectPresenter;
import app.gaming.netstats.touch.TouchCoordinateMapper;
import app.mini.download.DownloadController;
import ui.popup.config.PopupConfig;
import gaming.util.GamingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MobileRunningContext implements GamingContext, RtcCallbacks.StateListener, WsManager.WsConnectionListener {
    /**
     * Reset to false when the socket opens and set true only after the auth reply is a ResultData;
     * isEnabled returns it.
     */
    public boolean connected = false;
    /**
     * Built in the constructor with a callback that reposts received data onto the main handler
     * and handles only commands starting with "0".
     */
    public final InputChannelManager contactManager;
    public final StatsReporter dataMonitor;
    /**
     * Bound to the main looper; worker-thread callbacks post through it, and release clears every
     * pending callback on it, including stopAll and failTask.
     */
    public final Handler mainHandler;
    @Nullable
    public UserIdleHandler idleHandler;
    public final CommandHelper inputController;
    @Nullable
    public NetChecker netChecker;
    @Nullable
    public Runnable reconnectTask;
    /**
     * Options of the reconnect dialog shown after reconnecting gives up; dismissReconnectDialog
     * hides it and clears this field.
     */
    public QuitPrompt.QuitOptions reconnectDialog;

    @Nullable
    public RuntimeRequest request;

    @Nullable
    public RtcClient rtcClient;
    @Nullable
    public WsManager signalClient;

    /**
     * Stays "30" until onConnected chooses "high" or "30"; onResolution checks it against "30".
     */
    public String quality = "30";

    public final LiteVideoDownloader webSocketLogQueue = new LiteVideoDownloader();

    public final FpsSupport qualityMonitor = new FpsSupport();

    public final InputMapper inputMapper = new InputMapper();

    public final KeyMappingSelectPresenter stats = new KeyMappingSelectPresenter();

    @Override
    @NonNull
    public KeyMappingSelectPresenter getStats() {
        return this.stats;
    }

    @Override
    @UiThread
    public final boolean start(@Nullable RuntimeRequest request) {
        // A null or not-ready request makes start a no-op that returns false and stores nothing.
        if (request == null || !request.isReady()) {
            return false;
        }
        this.request = request;
        // An existing socket manager is reused, so a repeated start does not replace the one
        // already set up.
        WsManager wsManager = this.signalClient;
        if (wsManager == null) {
            wsManager = new WsManager();
            this.signalClient = wsManager;
        }
        // The applier takes the chosen width and height for this request; each branch below
        // decides when it is called and with which size.
        ResolutionApplier applier = new ResolutionApplier(this, request);
        // A session switched from another client reuses lastWidth with the request height at once,
        // without waiting for layout.
        if (request.isSwitchFromOtherClient()) {
            applier.accept(request.lastWidth, request.height);
        } else {
            // Ticket resolution is used only when both ticket sides are positive and the remote
            // setting is exactly "1"; for example a 1280x720 ticket with the setting "0" falls
            // back to the layout size.
            boolean z2 = request.ticketWidth > 0 && request.ticketHeight > 0;
            final boolean enable = "1".equals(CustomizeSettings.instance.getString2("mini_start_game", "ticket_resolution_enable"));
            boolean z4 = z2 && enable;
            Logger.debug("MobileRunningContextImpl", StringUtils2.newBuilderWith("ticketResolution=").append(request.ticketWidth)
                    .append("x").append(request.ticketHeight).toString(), "enable=" + enable, "use=" + z4);
            final boolean z5 = z4;
            final RuntimeRequest finalRequest = request;
            // The layout callback applies the layout size only when ticket resolution is not used;
            // in both cases a layout size that differs from the ticket size is reported as
            // mini_resolution_illegal, which includes tickets of 0x0.
            this.resolutionHolder.observeLayout((x, y) -> {
                Logger.info("MobileRunningContextImpl", "layoutResolution=" + x + "x" + y);
                if (!z5) {
                    applier.accept(x, y);
                }
                if (finalRequest.ticketWidth != x || finalRequest.ticketHeight != y) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("ticket_width", Integer.valueOf(finalRequest.ticketWidth));
                    params.put("ticket_height", Integer.valueOf(finalRequest.ticketHeight));
                    params.put("layout_width", Integer.valueOf(x));
                    params.put("layout_height", Integer.valueOf(y));
                    ((ReporterImpl) AppContextHolder.getReporter()).reportEvent("mini_resolution_illegal", params);
                }
            });
            // With ticket resolution the size is applied at once instead of waiting for the layout
            // callback.
            if (z5) {
                applier.accept(request.ticketWidth, request.ticketHeight);
            }
        }
        // The idle handler is created once and restarted on every successful start.
        if (this.idleHandler == null) {
            this.idleHandler = new UserIdleHandler(this);
        }
        this.idleHandler.start();

        Map<String, Object> params = new HashMap<>();
        String quality = request.quality;
        // Quality is added only when set, so mini_run can be reported with empty params.
        if (quality != null) {
            params.put("quality", quality);
        }
        ((ReporterImpl) AppContextHolder.getReporter()).reportEvent("mini_run", params);
        return true;
    }

    /**
     * Must run on the main thread, so socket and input-channel callbacks post it through
     * mainHandler. A disconnect posts Changed(true), a connect posts Changed(false) and resets
     * input state, and any other server input is forwarded to the bus as is.
     */
    public final void handleInput(ServerInputData inputData) {
        if (inputData.isInputDisconnect()) {
            ((EventBus2) EventBusHolder.bus).post(new InputStateEvent.Changed(true));
        } else if (inputData.isInputConnect()) {
            ((EventBus2) EventBusHolder.bus).post(new InputStateEvent.Changed(false));
            GamingUtil.resetInputState(this);
        } else {
            ((EventBus2) EventBusHolder.bus).post(inputData);
        }
    }

    /**
     * Posts to the main thread. true only broadcasts the idle state; false also hides the
     * reconnect banner, restarts stats with the current request and RTC client, and dismisses the
     * reconnect dialog.
     */
    public final void notifyState(boolean isIdle) {
        this.mainHandler.post(() -> {
            ((EventBus2) EventBusHolder.bus).post(new InputStateEvent.Changed(isIdle));
            if (!isIdle) {
                ReconnectOverlay.hideBanner();
            }
            if (!isIdle) {
                this.dataMonitor.start(this.request, this.rtcClient);
            }
            if (!isIdle) {
                dismissReconnectDialog();
            }
        });
    }

    /**
     * The body holds the device info plus the user agent, stored under both appVersion and
     * userAgent. Codecs come from substring matches on the "codec" entry, so "hevc,h264" yields
     * ["hevc","h264"] and a missing entry yields an empty array.
     */
    public final void reportPlaying(String gameCode) {
        Map<String, String> devicesInfo = DevicesUtils.getDeviceInfo();
        final JSONObject body = new JSONObject(devicesInfo);
        final JSONObject jSONObject = new JSONObject();
        try {
            String userAgent = DevicesUtils.getUserAgent("native");
            body.put("appVersion", userAgent);
            body.put("userAgent", userAgent);
            final JSONArray codecsObj = new JSONArray();
            String codec = devicesInfo.get("codec");
            if (codec != null && codec.contains("hevc")) {
                codecsObj.put("hevc");
            }
            if (codec != null && codec.contains("h264")) {
                codecsObj.put("h264");
            }
            body.put("codecs", codecsObj);
            jSONObject.put("device_info", body);
        } catch (JSONException e) {
        }
        String url = StringUtils2.newBuilder().append(ApiPaths.DownloadEndpoints.baseUrl)
                .append("/api/v2/users/@me/games-playing").append("/").append(gameCode).toString();
        Logger.request(url, jSONObject.toString());

        // The listeners are fixed singletons, so the caller gets no outcome from this request.
        final SimpleHttp.PostRequest<SimpleHttp.Response> postRequest = new SimpleHttp.PostRequest<SimpleHttp.Response>(url) {
            {
                this.body = jSONObject.toString();
                failListener = SilentErrorListenerTwo.INSTANCE;
                successListener = NoopResponseListener.INSTANCE;
            }
        };
        SimpleHttp.GroupRequest.send(postRequest);
    }

    /**
     * Stores the request, then sends a DELETE on games-playing when the request is for the user's
     * own game, or a release_control request otherwise. Success hands off to a FinallyRunner
     * around onFinally. On failure with a non-null onFinally the release is retried once with a
     * null callback and onFinally runs right away; with a null callback a failure does nothing, so
     * retries never chain.
     */
    public final void releaseControl(@NonNull RuntimeRequest request, @Nullable Runnable onFinally) {
        this.request = request;

        final SimpleHttp.SuccessListener onSuccess = new FinallyRunner(onFinally);
        final SimpleHttp.FailListener onFail = (code, msg) -> {
            if (onFinally != null) {
                releaseControl(request, null);
                onFinally.run();
            }
        };

        final SimpleHttp.Request releaseRequest;
        if (request.isPlayingMyGame()) {
            String url = StringUtils2.newBuilder().append(ApiPaths.DownloadEndpoints.baseUrl)
                    .append("/api/v2/users/@me/games-playing").append("/").append(this.request.gameCode).toString();

            releaseRequest = new SimpleHttp.DeleteRequest<SimpleHttp.Response>(url) {
                {
                    successListener = onSuccess;
                    failListener = onFail;
                }
            };
        } else {
            releaseRequest = new SimpleHttp.GroupRequest<SimpleHttp.Response>(StringUtils2.buildUrl(StringUtils2.newBuilder(),
                    ApiPaths.DownloadEndpoints.baseUrl, "/api/v2/live-room/@me/op/release_control")) {
                {
                    successListener = onSuccess;
                    failListener = onFail;
                }
            };
        }
        SimpleHttp.GroupRequest.send(releaseRequest);
    }

    @Override
    @WorkerThread
    public final void onPushMessage(WsManager wsManager, Data data, String str) {
        // An invalid offer returns at once and skips the other type checks below. A valid offer
        // with an attached RTC client sets up the data channel, sends the SDP answer back over the
        // same socket, records offer IP and RTC session, and posts the data-channel result to the
        // main thread; with no RTC client the offer is dropped.
        if ((data instanceof OfferData)) {
            OfferData offerData = (OfferData) data;
            if (offerData.isValid()) {
                RtcClient rtcClient = this.rtcClient;
                if (rtcClient != null) {
                    boolean z = this.contactManager.setupDataChannel(rtcClient);
                    this.rtcClient.handleOffer(offerData.sdp, offerData.option, str2 -> {
                        wsManager.send(new AnswerData(str2));
                        Logger.debug("MobileRunningContextImpl", "answer", str2);
                    });
                    this.dataMonitor.offerIp = offerData.getOfferIp();
                    this.dataMonitor.rtcSessionId = offerData.getRtcSession();
                    Handler handler = this.mainHandler;
                    handler.post(() -> setRtcReady(z));
                }
            } else {
                return;
            }
        }

        // Both the socket and the RTC client are stopped before the close is reposted to the bus
        // on the main thread.
        if ((data instanceof CloseData)) {
            WsManager wsManager2 = this.signalClient;
            if (wsManager2 != null) {
                wsManager2.stop();
            }
            RtcClient rtcClient2 = this.rtcClient;
            if (rtcClient2 != null) {
                rtcClient2.stop();
            }
            Handler handler2 = this.mainHandler;
            handler2.post(() -> ((EventBus2) EventBusHolder.bus).post(data));
        }

        if ((data instanceof ErrorData)) {
            Handler handler3 = this.mainHandler;
            handler3.post(() -> ((EventBus2) EventBusHolder.bus).post(data));
        }

        if ((data instanceof ServerInputData)) {
            Handler handler4 = this.mainHandler;
            handler4.post(() -> handleInput((ServerInputData) data));
        }

        if ((data instanceof InfoData)) {
            StatsReporter statsReporter = this.dataMonitor;
            String info = ((InfoData) data).getInfo();
            if (statsReporter == null) {
                throw null;
            }
            // A null info keeps the server name already stored.
            if (info != null) {
                statsReporter.serverName = info;
            }
        }
    }

    @Override
    public void pauseIdle() {
        UserIdleHandler userIdleHandler = this.idleHandler;
        if (userIdleHandler != null) {
            userIdleHandler.pause();
        }
    }

    @Override
    public void resetState() {
    }

    /**
     * Tells the stats reporter whether data-channel setup succeeded for the current offer.
     */
    public void setRtcReady(boolean ready) {
        this.dataMonitor.useDataChannel = ready;
    }

    @Override
    public void onEnterForeground() {
    }

    @Override
    @WorkerThread
    public final void onConnected(WsManager ws) {
        // connected is cleared before auth, so the context reads as disabled until the ResultData
        // reply arrives.
        this.mainHandler.post(() -> {
            this.connected = false;
            EventBus eventBus = EventBusHolder.bus;
            SocketOpenedEvent socketOpenedEvent = new SocketOpenedEvent();
            ((EventBus2) eventBus).post(socketOpenedEvent);
        });

        if (this.request != null) {
            // Asks for "high" only when display refresh forcing is allowed and the device supports
            // 60 fps at the request size, else "30"; for example 1600x720 without 60 fps support
            // gives "30".
            boolean canForceDisplayRefreshRate = GamingUtil.canForceDisplayRefreshRate(AppContextHolder.getContext());
            if (canForceDisplayRefreshRate) {
                RuntimeRequest request = this.request;
                boolean z = DevicesUtils.supportsFrameRate(request.width, request.height, 60);
                canForceDisplayRefreshRate = z;
                Logger.info("MobileRunningContextImpl", "is exist support 60fps:" + z);
            }
            String str = canForceDisplayRefreshRate ? "high" : "30";
            this.quality = str;
            // In the auth reply an ErrorData is forwarded to the bus, any other non-ResultData
            // reply is ignored, and a ResultData starts the session setup on the main thread.
            ws.sendAndRegister(this.request.getMobileAuth(str), false, data -> {
                if ((data instanceof ErrorData)) {
                    Handler handler = this.mainHandler;
                    handler.post(() -> ((EventBus2) EventBusHolder.bus).post(data));
                }

                if (!(data instanceof ResultData)) {
                    return;
                }
                Handler handler2 = this.mainHandler;
                handler2.post(() -> {
                    GamingUtil.resetInputState(this);
                    // First-frame and resolution callbacks are registered before stats start, so
                    // the first report reaches them.
                    this.dataMonitor.setPendingAction(this::onFirstFrame);
                    this.dataMonitor.setVideoInfoListener(this::onResolution);

                    this.dataMonitor.start(this.request, this.rtcClient);
                    this.dataMonitor.setServerName(((ResultData) data).info);
                    reportPlaying(this.request.gameCode);

                    HashMap map = new HashMap();
                    if (getRequest() != null) {
                        map.put("region", getRequest().region);
                        map.put("region_name", getRequest().regionName);
                    }
                    this.connected = true;
                    // connected is set before reconnectTask runs, so the task sees an enabled
                    // context.
                    if (this.reconnectTask != null) {
                        this.reconnectTask.run();
                    }
                    ((ReporterImpl) AppContextHolder.getReporter()).reportCode(1999, map);
                });
            });
        }
    }

    /**
     * True until the first onFirstFrame call; every later call is treated as a reconnect.
     */
    public boolean firstFrame = true;

    /**
     * Marks the session active and starts the heartbeat loop on every first frame. Only on
     * reconnect frames it refreshes the quality menu when quality is "auto", shows the reconnect
     * toast unless the local flag is set, and shows the Wi-Fi toast when on Wi-Fi.
     */
    public void onFirstFrame() {
        Logger.info("MobileRunningContextImpl", "rtc first frame callback");
        boolean z = false;
        notifyState(false);
        this.contactManager.startHeartBeatLoop();

        if (firstFrame) {
            firstFrame = false;
        } else {
            if ("auto".equals(this.request.quality)) {
                ((EventBus2) EventBusHolder.bus).post(new MobileMenuQualityView.ActionPair(null, null));
            }

            final String reconnectSuccessText = MiniV1Config.INSTANCE.getReconnectSuccessText();
            final String wifiChangeText = MiniV1Config.INSTANCE.getWifiConnectSuccessText();

            // reconnect success notify
            if (!reconnectSuccessText.isEmpty() && !MiniLocalStore.localFlag) {
                ((ReporterImpl) AppContextHolder.getReporter()).reportAction("connect_success_toast");
                // Records that the reconnect toast was posted, so the Wi-Fi popup below waits 3500
                // ms rather than overlapping it.
                z = true;
                ((EventBus2) EventBusHolder.bus).post(new NotifyCenterView.NotifyMessage(reconnectSuccessText));
            }

            // wifi change notify, delayed when the reconnect notify was just shown
            if (!wifiChangeText.isEmpty() && NetworkMonitor2.instance.isWifiConnected()) {
                ((ReporterImpl) AppContextHolder.getReporter()).reportAction("wifi_change_toast");
                if (z) {
                    this.mainHandler.postDelayed(() -> ((EventBus2) EventBusHolder.bus).post(new PopupConfig(wifiChangeText)),
                            3500);
                } else {
                    ((EventBus2) EventBusHolder.bus).post(new PopupConfig(wifiChangeText));
                }
            }

        }
    }

    /**
     * Posts SocketConnectedEvent with true when 60 fps is not supported, and as its second value
     * whether quality is "30". The not-supported toast is held for 5000 ms and, through a static
     * flag, shown only once per process.
     */
    public void onResolution(int w, int h, String codec, String info) {
        boolean is60fps = isSupport60fps(codec, w, h);
        boolean is30fps = "30".equals(this.quality);
        Logger.debug("MobileRunningContextImpl", "rtc resolution", w, h, codec, Boolean.valueOf(is60fps), this.quality);
        if (!is60fps) {
            ((EventBus2) EventBusHolder.bus).post(new MobileMenuHandler2.SocketConnectedEvent(true, is30fps));

            // the "not supported" toast is shown only once
            if (!MibeTix.notSupportToastShown) {
                MibeTix.notSupportToastShown = true;

                final String id = "user_1080p_device_no_support";
                final String stringOrDefault = CustomizeSettings.instance.getStringOrDefault("toast_msg", id, ExtFunctionsKt.getString(R.string.general_not_support_1080p_or_60fps));
                ((EventBus2) EventBusHolder.bus).post(new NotifyCenterView.NotifyMessage(stringOrDefault, 5000));
            }
        } else {
            ((EventBus2) EventBusHolder.bus).post(new MobileMenuHandler2.SocketConnectedEvent(false, is30fps));
        }
    }

    /**
     * Model and CPU can be overridden by remote settings and default to Build.MODEL and the
     * detected CPU name before the high-frame-rate check.
     */
    public final boolean isSupport60fps(String codec, int width, int height) {
        String str2 = Build.MODEL;
        String model = CustomizeSettings.instance.getString2("apk_decoder_model_override", str2);
        String cpu = CustomizeSettings.instance.getString2("apk_decoder_cpu_override", DevicesUtils.getCpuName(CGApp.getContext()));
        boolean supported = GamingUtil.supportsHighFrameRate(codec, width, height, model, cpu);
        Logger.debug("MobileRunningContextImpl", "rtc resolution isSupport60fps", Integer.valueOf(width), Integer.valueOf(height), codec, Boolean.valueOf(supported));
        return supported;
    }

    @Override
    @NonNull
    public FpsSupport getQualityMonitor() {
        return this.qualityMonitor;
    }

    /**
     * Holds the touch coordinate mapper and the layout observer used by start; getConfig exposes
     * it.
     */
    public final InputMode.ResolutionHolder resolutionHolder = new InputMode.ResolutionHolder();

    /**
     * Keeps the requested height (720 if not positive) and scales the long side by the screen
     * ratio; for 2400x1080 with height 720, authWidth is 2400*720/1080 = 1600, giving 1600x720 and
     * landscape true. The result is written back into this.request and only then is the socket
     * started, so auth and the 60 fps check use the scaled size.
     */
    public void applyResolution(RuntimeRequest runtimeRequest, int width, int height) {

        TouchCoordinateMapper touch = this.resolutionHolder.getMapper();
        int authHeight = runtimeRequest.height;
        if (authHeight <= 0) {
            authHeight = 720;
        }
        // keep the requested height and scale the long side by the screen's aspect ratio
        float longSide = Math.max(width, height) * 1.0F;
        float authHeightF = authHeight;
        float authWidth = longSide * authHeightF / Math.min(width, height);
        touch.scaledSize = new Point((int) authWidth, authHeight);
        touch.authSize = new PointF(authWidth, authHeightF);
        // aspectRatio points at the same PointF instance as authSize, so changing one changes the
        // other.
        touch.aspectRatio = touch.authSize;
        Logger.debug("ResolutionHandler", "auth size", touch.authSize.x, touch.authSize.y);
        touch.screenSize = new Point(width, height);
        touch.landscape = width > height;

        Point point = touch.scaledSize;
        Object[] objArr = new Object[11];
        objArr[0] = "MobileRunningContextImpl";
        objArr[1] = "lastWidth";
        objArr[2] = runtimeRequest.lastWidth;
        objArr[3] = "got size";
        objArr[4] = Integer.valueOf(width);
        objArr[5] = Integer.valueOf(height);
        // A height of 0 or less is logged as 1 to avoid dividing by zero; this only affects the
        // log line.
        objArr[6] = Double.valueOf((width * 1.0d) / (height <= 0 ? 1 : height));
        objArr[7] = "resize";
        objArr[8] = Integer.valueOf(point.x);
        objArr[9] = Integer.valueOf(point.y);
        objArr[10] = Double.valueOf((point.x * 1.0d) / (point.y <= 0 ? 1 : point.y));
        Logger.debug(objArr);

        PointF pointF = this.resolutionHolder.getMapper().authSize;
        if (pointF != null) {
            RtcClient rtcClient = this.rtcClient;
            if (rtcClient != null) {
                // The ratio is sent as float text such as "1600.0:720.0"; with no RTC client yet,
                // attachSession sends it later from the same mapper.
                rtcClient.setVideoRatio(String.format("%s:%s", Float.valueOf(pointF.x), Float.valueOf(pointF.y)));
            }
        }

        RuntimeRequest request = this.request;
        request.width = point.x;
        request.height = point.y;

        // Within this class the socket is started only here, so the connection waits until a
        // resolution has been applied.
        this.signalClient.start(request.socketUrl, request.encrypt, this);

    }

    @Override
    public WsManager getConnection() {
        return this.signalClient;
    }

    public final void sendInput(@NonNull String str) {
        this.contactManager.sendInput(str);
    }

    @Override
    @Nullable
    public final RuntimeRequest getRequest() {
        return this.request;
    }

    /**
     * Marks the socket paused and schedules stopAll after delay ms.
     */
    @Override
    public final void scheduleRelease(int delay) {
        WsManager wsManager = this.signalClient;
        if (wsManager != null) {
            wsManager.paused = true;
        }
        // Removing first leaves at most one pending stopAll, so calling again restarts the delay.
        this.mainHandler.removeCallbacks(this.stopAll);
        this.mainHandler.postDelayed(this.stopAll, delay);
    }

    @Override
    @UiThread
    public final void attachSession(@NonNull RtcClient rtc) {
        // The RTC client reports state back to this context, and the video ratio is sent at once
        // if a resolution was already applied.
        this.rtcClient = rtc;
        rtc.stateCallback = this;
        PointF pointF = this.resolutionHolder.getMapper().authSize;
        if (pointF != null) {
            this.rtcClient.setVideoRatio(String.format("%s:%s", Float.valueOf(pointF.x), Float.valueOf(pointF.y)));
        }
        AppLog.instance.flush();
    }

    @Override
    @UiThread
    public final void releaseAndRun(@NonNull Runnable runnable) {
        WsManager wsManager = this.signalClient;
        if (wsManager != null) {
            wsManager.quit();
        }
        // With no request, releaseControl is skipped and the runnable runs at once.
        if (this.request != null) {
            releaseControl(this.request, runnable);
        } else {
            runnable.run();
        }
        UserIdleHandler userIdleHandler = this.idleHandler;
        if (userIdleHandler != null) {
            userIdleHandler.enabled = false;
            userIdleHandler.cancel();
        }
    }

    /**
     * Clears the paused flag, cancels a pending stopAll and calls checkAlive(false) on the socket.
     */
    @Override
    public final void pause() {
        WsManager wsManager = this.signalClient;
        if (wsManager != null) {
            wsManager.paused = false;
        }
        this.mainHandler.removeCallbacks(this.stopAll);
        WsManager wsManager2 = this.signalClient;
        if (wsManager2 != null) {
            wsManager2.checkAlive(false);
        }
    }

    /**
     * Cancels a pending failTask, marks the session idle, stops stats, then sets the socket active
     * and calls checkAlive(true).
     */
    @Override
    public void suspend() {
        this.mainHandler.removeCallbacks(this.failTask);
        notifyState(true);
        this.dataMonitor.stop();
        WsManager wsManager = this.signalClient;
        if (wsManager != null) {
            wsManager.active = true;
            wsManager.checkAlive(true);
        }
    }

    /**
     * Destroys and drops the socket, releases the RTC client (the field itself is kept), stops the
     * heartbeat and network listener, clears all handler callbacks, stops stats, destroys and
     * unregisters the idle handler, and shuts down the net checker.
     */
    @Override
    public final void release() {
        WsManager wsManager = this.signalClient;
        if (wsManager != null) {
            wsManager.destroy();
            this.signalClient = null;
        }
        RtcClient rtcClient = this.rtcClient;
        if (rtcClient != null) {
            rtcClient.release();
        }
        this.contactManager.terminateHeartBeat();
        NetworkMonitor2.instance.removeListener(this.contactManager);
        this.mainHandler.removeCallbacksAndMessages(null);
        this.dataMonitor.stop();
        if (this.idleHandler != null) {
            UserIdleHandler userIdleHandler = this.idleHandler;
            userIdleHandler.destroy();
            ((EventBus2) EventBusHolder.bus).unregister(userIdleHandler);
        }
        NetChecker checker = this.netChecker;
        if (checker != null) {
            checker.shutdown();
        }
    }

    /**
     * The QuitHolder event is posted at most once per options object thanks to its dismissed flag;
     * the field is cleared either way.
     */
    public final void dismissReconnectDialog() {
        QuitPrompt.QuitOptions options = this.reconnectDialog;
        if (options != null) {
            if (!options.dismissed) {
                ((EventBus2) EventBusHolder.bus).post(new QuitPrompt.QuitHolder(options));
                options.dismissed = true;
            }
            this.reconnectDialog = null;
        }
    }

    @Override
    @UiThread
    public final void logNow(Object... objArr) {
        if (objArr.length == 0) {
            return;
        }
        this.contactManager.sendInput(TextUtils.join(" ", objArr));
    }

    @Override
    @NonNull
    public final CommandHelper getCommandHelper() {
        return this.inputController;
    }

    @Override
    @Nullable
    public KeyEventHandler getRuntimePlugin() {
        return GamingHelper.getPlugin(this);
    }

    @Override
    @UiThread
    @NonNull
    public final IRtcReporter getRtcReporter() {
        return this.dataMonitor;
    }

    @Override
    public boolean isEnabled() {
        return this.connected;
    }

    @Override
    @WorkerThread
    public final void onConnecting() {
        // Marks the session idle while the socket reconnects.
        notifyState(true);
    }

    /**
     * Replaces any open dialog with a new one offering reconnect or exit; exit stops the RTC
     * client and finishes the activity hosting the clicked view, if there is one.
     */
    @Override
    @WorkerThread
    public final void onReconnectFailed() {
        Logger.info("MobileRunningContextImpl", "onSocketGiveUp");
        this.mainHandler.post(() -> {
            dismissReconnectDialog();
            this.reconnectDialog = new QuitPrompt.QuitOptions(AppContextHolder.getContext().getString(R.string.gaming_mobile_poor_net_reconnect),
                    AppContextHolder.getContext().getString(R.string.gaming_reconnect), "",
                    AppContextHolder.getContext().getString(R.string.gaming_view_menu_exit), new ReconnectClickListener(this), view -> {
                RtcClient rtcClient = this.rtcClient;
                if (rtcClient != null) {
                    rtcClient.stop();
                }
                Activity activity = GamingUtil.getActivity(view);
                if (activity != null) {
                    activity.finish();
                }
            });
            this.reconnectDialog.enqueue();
        });
    }

    @Override
    public final void onRtcStatus(String type, String state) {
        onRTCStatusChange(type, state, "");
    }

    /**
     * CLOSED posts an RtcClosedTask, DISCONNECTED schedules failTask after 2000 ms, FAILED runs
     * failTask at once on the calling thread, and INITFAILED also reports code 1006 with the error
     * message and region.
     */
    @Override
    public final void onRTCStatusChange(String type, String state, String message) {
        Logger.debug("MobileRunningContextImpl", "onRTCStatusChange", type, state, message);
        if ("IceConnectionState".equals(type)) {
            if ("CLOSED".equals(state)) {
                this.mainHandler.post(new RtcClosedTask(this.dataMonitor));
            } else if ("DISCONNECTED".equals(state)) {
                this.mainHandler.postDelayed(this.failTask, 2000);
                // Returning here keeps the delayed failTask from being cancelled by the line
                // below.
                return;
            } else if ("FAILED".equals(state)) {
                this.failTask.run();
            } else if ("INITFAILED".equals(state)) {
                this.failTask.run();
                HashMap hashMap = new HashMap();
                hashMap.put("errmsg", message);
                RuntimeRequest runtimeRequest = this.request;
                if (runtimeRequest != null) {
                    hashMap.put("region", runtimeRequest.region);
                    hashMap.put("region_name", this.request.regionName);
                }
                ((ReporterImpl) AppContextHolder.getReporter()).reportCode(1006, hashMap);
            }
            // Reached for every ICE state except DISCONNECTED, so for example CONNECTED within
            // 2000 ms cancels the pending failure.
            this.mainHandler.removeCallbacks(this.failTask);
        }
    }

    public MobileRunningContext() {
        super();
        this.reconnectTask = null;
        // The handler is created first because the input-channel callback below captures it.
        Handler handler = new Handler(Looper.getMainLooper());
        this.mainHandler = handler;
        this.dataMonitor = new StatsReporter();
        this.reconnectDialog = null;
        this.inputController = new CommandHelper();
        this.contactManager = new InputChannelManager(this, data -> handler.post(() -> {
            if (data.getCmd().startsWith(String.valueOf(0))) {
                handleInput(data);
            }
        }));
    }

    /**
     * Stops the socket and RTC client without releasing them; kept in a field so the same instance
     * can be removed from the handler.
     */
    public final Runnable stopAll = () -> {
        WsManager wsManager = this.signalClient;
        if (wsManager != null) {
            wsManager.stop();
        }
        RtcClient rtcClient = this.rtcClient;
        if (rtcClient != null) {
            rtcClient.stop();
        }
    };

    /**
     * Marks the session idle, stops stats and calls checkAlive(true) on the socket; the same
     * instance is scheduled and cancelled by onRTCStatusChange and suspend.
     */
    public final Runnable failTask = () -> {
        notifyState(true);
        MobileRunningContext.this.dataMonitor.stop();
        WsManager wsManager = this.signalClient;
        if (wsManager != null) {
            wsManager.checkAlive(true);
        }
    };

    @Override
    public final void setInputConnected(boolean z) {
    }

    @Override
    public final void logDelayed(Object... objArr) {
        if (objArr.length == 0) {
            return;
        }
        new InputData(TextUtils.join(" ", objArr));
        // The joined text is sent through the input channel on the main thread after 16 ms.
        this.mainHandler.postDelayed(() -> sendInput(TextUtils.join(" ", objArr)), 16L);
    }

    @Override
    @NonNull
    public InputMode getConfig() {
        return this.resolutionHolder;
    }

    @Override
    @NonNull
    public TouchEventCallback getNetChecker() {
        // Created once on first use; release shuts it down but keeps the reference, so a later
        // call returns the shut-down checker.
        if (this.netChecker == null) {
            this.netChecker = new NetChecker(true);
        }
        return netChecker;
    }

    @Override
    public final void sendQuality(@NonNull String quality, @Nullable WsManager.ResponseCallback callback) {
        WsManager wsManager = this.signalClient;
        // With no socket the quality change is dropped and the callback is never called.
        if (wsManager == null) {
            return;
        }
        wsManager.sendAndRegister(new QualityData(quality), true, callback);
    }

    @Override
    @Nullable
    public DownloadController<String> getLogQueue() {
        return webSocketLogQueue;
    }

    @Override
    @Nullable
    public SessionInfo getSessionInfo() {
        return inputMapper;
    }
}
