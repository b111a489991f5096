/*
 * Collects WebRTC statistics for a running game stream, drives the on-screen network overlay and
 * uploads per-second quality reports in batches. start() checks its inputs, registers observers
 * and calls run(). run() fetches stats on the RTC executor and posts onFrame() to the main thread.
 * onFrame() reschedules run() every 100 ms or 1000 ms until stop() clears running. Each frame
 * becomes an OverlayRenderer that buildReport() turns into a HashMap for pendingReports, and
 * WeakNetMonitor turns into weak-network and full-speed-download events. RTC properties pushed
 * through reportProp() are stored in rtcProps and read back by the reports and overlay text.
 */
package app.gaming.netstats;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;

import com.netease.android.cloud.push.data.DataGamesPlaying;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.MiniUtils;

import app.context.AppContextHolder;
import app.analysis.upload.ReportUploadTask;
import cloud.game.android.app.utils.AppInfo;
import app.core.AppState;
import app.event.EventBus;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.game.status.GamePlayingService;
import app.gaming.notify.DownloadMonitor;
import d.a.a.a.a.streamconfig.StreamConfigMarkerA;
import app.log.Logger;
import app.mibetix.MiniLocalStore;
import app.mibetix.MiniV1Config;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import app.queue.HostInfo;
import app.rtc.client.AppLogger;
import app.rtc.client.RtcClient;
import app.rtc.client.RtcSession;
import app.rtc.monitor.DefaultConnectionTarget;
import app.rtc.monitor.NetworkChangeHandler;
import app.rtc.monitor.StatsSnapshot;
import app.network.ApiPaths;
import app.session.SessionState;
import gaming.util.GamingUtil;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtcncg.NetworkMonitor;

public final class StatsReporter implements Runnable,IRtcReporter {
    /**
     * One-shot action run on the first valid frame with a positive received frame rate;
     * consumeFrame() clears it after running it.
     */
    public volatile Runnable pendingAction;
    /**
     * Gates the polling loop: onFrame() returns without rescheduling while false, and run()'s
     * callback stops posting frames.
     */
    public volatile boolean running;
    /**
     * One-shot listener given the first positive decoded frame size and codec; consumeFrame() only
     * looks at it after pendingAction has been consumed.
     */
    public volatile VideoInfoListener videoInfoListener;

    public static final String DEVICE_INFO = Build.MANUFACTURER + "," + Build.DEVICE + "," + Build.MODEL;
    /**
     * Latency colouring bounds in ms: below 41 is uncoloured, 41 to 65 uses the medium colour, 66
     * and above uses the high colour.
     */
    public static final DelayThresholds DEFAULT_THRESHOLDS = new DelayThresholds(41, 66);

    /**
     * Created once and reused across start() calls so that it can be removed before being observed
     * again.
     */
    public Observer<DataGamesPlaying> playingObserver;
    @Nullable public RuntimeRequest runtimeRequest;
    @Nullable public RtcSession sessionHost;
    @NonNull public final Handler mainHandler;
    @NonNull public final HashSet<StatsListener> statsListeners;
    public String userId;
    /**
     * Timestamp of the last sampled frame; it starts at 0, so the first valid frame whose
     * timestamp is at least 1000 ms is sampled.
     */
    public double lastSampleTime;
    /**
     * Reports waiting for upload; onFrame() flushes once 60 accumulate, which is about a minute at
     * one sample per second.
     */
    @NonNull public ArrayList<HashMap<String, Object>> pendingReports;

    public final DefaultConnectionTarget netState;
    /**
     * Previous frame, used by buildReport() as the baseline for packet loss and bitrate deltas;
     * start() resets it so a new session does not diff against old counters.
     */
    @Nullable public OverlayRenderer latestStats;
    public final WeakNetMonitor weakNetMonitor;
    /**
     * Values pushed through reportProp(); getPropValue() only treats Long and Integer entries as
     * numbers.
     */
    public final ArrayMap<RtcProp, Object> rtcProps;

    public String videoHeight;
    public String videoWidth;
    public String serverName;
    public String lockDetail;
    public String offerIp;
    public String playId;
    public String rtcSessionId;
    public boolean useDataChannel;

    public int displayWidth ;
    public int displayHeight ;
    /**
     * Construction time, used by buildReport() to compute play_time in seconds.
     */
    public final long startTime;

    public StatsReporter() {
        running = false;
        latestStats = null;
        weakNetMonitor = new WeakNetMonitor();
        videoHeight = "0";
        videoWidth = "0";
        serverName = "";
        lockDetail = "";
        offerIp = "";
        playId = "";
        rtcSessionId = "";
        useDataChannel = false;
        displayWidth = 0;
        displayHeight = 0;
        rtcProps = new ArrayMap<>();
        netState = new DefaultConnectionTarget();
        mainHandler = new Handler(Looper.getMainLooper());
        pendingReports = new ArrayList<>();
        statsListeners = new HashSet<>(2);
        startTime = System.currentTimeMillis();
    }

    // 返回 true 时下一次统计以 100ms 间隔继续
    @UiThread
    public final boolean consumeFrame(OverlayRenderer frame) {
        // First waits for real video. While fpsReceived is 0 or less it returns true, so polling
        // stays at 100 ms.
        if (pendingAction != null) {
            if (frame.stats.fpsReceived <= 0) {
                return true;
            }
            // The action is cleared before it runs so it can fire only once, and the first-frame
            // event is posted after it.
            Runnable action = pendingAction;
            pendingAction = null;
            if (action != null) action.run();
            EventBus bus = EventBusHolder.instance;
            StreamConfigMarkerA event = new StreamConfigMarkerA();
            ((EventBus2) bus).post(event);
            FirstFrameState.received = true;
            return true;
        } else if (videoInfoListener == null) {
            return false;
        } else {
            // Once pendingAction is gone, waits for a positive frame width, polling at 100 ms,
            // before reporting video info.
            int width = frame.stats.toInt(frame.stats.frameWidth);
            if (width <= 0) {
                return true;
            }
            // The listener is cleared before it is called so it is notified once; after that the
            // method returns false and polling slows to one second.
            VideoInfoListener listener = videoInfoListener;
            videoInfoListener = null;
            if (listener != null) {
                int height = frame.stats.toInt(frame.stats.frameHeight);
                String codec = frame.stats.codecName;
                String codecTag = "";

                if (!TextUtils.isEmpty(codec)) {
                    int mask = -1;

                    // Maps the RTC codec name to a short tag, for example "H265" gives "hevc". Any
                    // other or empty name leaves the tag as "".
                    switch (codec) {
                        case "H264":
                            mask = 1;
                            break;
                        case "H265":
                            mask = 0;
                            break;
                        case "VP8":
                            mask = 2;
                            break;
                    }

                    if (mask == 0) {
                        codecTag = "hevc";
                    } else if (mask == 1) {
                        codecTag = "avc";
                    } else if (mask == 2) {
                        codecTag = "vp8";
                    }
                }

                listener.onVideoInfo(width, height, codecTag, frame.stats.decoderName);
            }

            return false;
        }
    }

    /**
     * Main-thread step of the polling loop, posted by run()'s stats callback.
     */
    public void onFrame(final OverlayRenderer frame) {
        if (!running) {
            return;
        }

        boolean flag = false;

        // Invalid stats or an inactive session skip sampling but still reschedule the next poll at
        // 1000 ms.
        if (frame.stats.valid) {
            SessionState state = SessionState.INSTANCE;

            if (SessionState.active) {
                // Returns true while consumeFrame() is still waiting for a first frame or video
                // size, which selects the 100 ms poll interval below.
                flag = consumeFrame(frame);

                // Samples at most once per second of stats time; with 100 ms polling, most frames
                // only refresh latestStats and the listeners.
                if (frame.stats.timestampMs - lastSampleTime >= 1000.0) {
                    // buildReport() also writes the computed loss and bitrate into this frame's
                    // snapshot, so the weak-network check and listeners see those values.
                    HashMap<String, Object> report = frame.buildReport(runtimeRequest,latestStats);
                    if (report != null) {
                        pendingReports.add(report);
                    }

                    lastSampleTime = frame.stats.timestampMs;
                    weakNetMonitor.checkWeakNetwork(frame);
                }

                // Stored after buildReport() so that the next frame diffs against this one.
                latestStats = frame;
                dispatchStats(frame);
                if (pendingReports.size() >= 60) {
                    flushReports();
                }
            }
        }

        // Removing any queued run() first keeps a single poll pending, even if onFrame() is
        // reached twice.
        mainHandler.removeCallbacks(this);
        mainHandler.postDelayed(this, flag ? 100L : 1000L);
    }

    /**
     * Swaps in a fresh list before handing the full one to an upload task, so later samples never
     * mix into the batch being sent.
     */
    public final void flushReports() {
        if (pendingReports.size() > 0) {
            ArrayList<HashMap<String,Object>> pendingReports = this.pendingReports;
            this.pendingReports = new ArrayList<>(25);

            ReporterImpl reporter = (ReporterImpl) AppContextHolder.getReporter();
            ApiPaths.DownloadEndpoints res = ApiPaths.selected;
            // The metrics host depends on whether the selected endpoint set is the test one.
            String endpoint = ApiPaths.host(res.isTest ? "https://metrics-test.example" : "https://metrics.example");
            Handler handler = reporter.handler;
            // Without a reporter handler the detached batch is not uploaded and is lost.
            if (handler != null) {
                handler.post(new ReportUploadTask(reporter, pendingReports, endpoint));
            }

        }
    }

    public final void unobservePlaying() {
        if (playingObserver != null) {
            ServiceLocator
                    .getService("gaming", GamePlayingService.class)
                    .getPlayingLiveData().removeObserver(playingObserver);
        }

    }

    public final void start(RuntimeRequest request, @Nullable RtcSession session) {
        // Does nothing unless both the session and the request exist and the request reports
        // ready.
        if (session != null && request != null && request.isReady()) {
            latestStats = null;
            running = true;
            runtimeRequest = request;
            sessionHost = session;
            userId = AccountPref.getInstance().getUserId();
            // Removes the previous registration so a repeated start() does not observe the playing
            // data twice.
            unobservePlaying();
            if(playingObserver==null) {
                // Keeps lockDetail as the locked host's external IP, or "" when there is no
                // playing data or host.
                playingObserver = playing -> {
                    String detail = "";
                    if (playing != null) {
                        HostInfo hostInfo=playing.lockDetail;
                        if(hostInfo!=null) {
                            detail=ExtFunctionsKt.orDefault(hostInfo.externalIp, "");
                        }
                    }
                    lockDetail = detail;
                };
            }

            ServiceLocator
                    .getService("gaming", GamePlayingService.class)
                    .getPlayingLiveData().observeForever(playingObserver);
            MiniV1Config store = MiniV1Config.INSTANCE;
            // The benchmark config may be absent, in which case null is logged and passed to the
            // config parser.
            String json = store.getPreferences().getString("generic_config_benchmark_config", null);
            Logger.info("RenderStatistics", json);
            BenchmarkMonitor probe = new BenchmarkMonitor();
            BenchmarkMonitor.Config cfg = new BenchmarkMonitor.Config(json);
            probe.reporter = this;
            probe.config = cfg;
            AppLogger.setBenchmarkMonitor(probe);
            DefaultConnectionTarget dispatcher = this.netState;
            // A new handler wraps the shared netState; remove-then-add relies on the monitor
            // matching it against one registered earlier.
            NetworkChangeHandler target = new NetworkChangeHandler(dispatcher, null);
            // 先移除再添加，避免重复注册
            NetworkMonitor monitor = NetworkMonitor.getInstance();
            synchronized (monitor.c) {
                monitor.c.remove(target);
            }
            NetworkMonitor monitor1 = NetworkMonitor.getInstance();
            synchronized (monitor1.c) {
                monitor1.c.add(target);
            }
            GamingUtil.deviceId = DevicesUtils.getDeviceId();
            // Starts the first poll straight away instead of waiting a second.
            run();

        }

    }

    @Override
    public final void run() {
        // Without a session there is nothing to poll, and no further run() is scheduled from here.
        RtcSession host = sessionHost;
        if (host == null) {
            return;
        }

        // Runs on the RTC executor. It wraps the new snapshot in a fresh OverlayRenderer and hands
        // it to the main thread.
        RtcSession.StatsCallback callback = (newStats) -> {
            OverlayRenderer render = new OverlayRenderer(this);
            render.setStats(newStats);
            Runnable action = () -> {
                onFrame(render);
            };
            RuntimeRequest request = runtimeRequest;
            // The video ratio is synced only when the request's pc flag is set; this happens on
            // the stats thread, before the frame reaches onFrame().
            if (request != null && request.pc) {
                updateVideoSize(newStats);
            }
            if (running) {
                mainHandler.post(action);
            }

        };
        // Assumes every session passed to start() is an RtcClient.
        RtcClient client = (RtcClient) host;

        Runnable task = () -> {
            client.getStats(callback);
        };
        // Stats are fetched on the shared RTC executor so the main thread is not blocked.
        RtcClient.EXECUTOR.execute(task);
    }

    /**
     * Stops the loop, clears the one-shot hooks and observers, and uploads whatever samples
     * remain.
     */
    public final void stop() {
        running = false;
        mainHandler.removeCallbacks(this);
        videoInfoListener = null;
        pendingAction = null;
        unobservePlaying();
        AppLogger.settings().clear();
        AppLogger.setBenchmarkMonitor(null);
        flushReports();
        DefaultConnectionTarget dispatcher = netState;
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        NetworkChangeHandler target = new NetworkChangeHandler(dispatcher, null);
        synchronized (monitor.c) {
            monitor.c.remove(target);
        }
    }

    public final void updateVideoSize(@Nullable StatsSnapshot snapshot) {
        // Compares the string sizes, so only a changed width or height triggers a ratio update.
        if (snapshot != null && snapshot.valid && (!videoWidth.equals(snapshot.frameWidth) || !videoHeight.equals(snapshot.frameHeight))) {
            videoWidth = snapshot.frameWidth;
            videoHeight = snapshot.frameHeight;
            // For example, width "1920" and height "1080" give "1920:1080".
            String ratio =
                    this.videoWidth + ":" + this.videoHeight;
            SimpleHttp serv = SimpleHttp.INSTANCE;
            Runnable action = () -> {
                // sessionHost is read when the task runs, so a session cleared in the meantime is
                // skipped.
                RtcSession sess = this.sessionHost;
                if (sess != null) {
                    ((RtcClient) sess).setVideoRatio(ratio);
                    Logger.info("apply video change", ratio);
                }

            };

            serv.handler.post(action);
        }
    }

    @Override
    public void reportProp(RtcProp event, Object o) {
        rtcProps.put(event, o);
    }

    @Override
    public final void removeObserver(StatsListener listener) {
        if (listener != null) {
            statsListeners.remove(listener);
        }
    }

    @Override
    public final void addObserver(StatsListener listener) {
        if (listener != null) {
            statsListeners.add(listener);
        }
    }

    @Override
    public Long getPropValue(RtcProp prop) {
        Object v = rtcProps.get(prop);
        // For example, an Integer 30 returns 30L, while a missing entry or a String value returns
        // 0.
        return v instanceof Long ? (Long) v : (v instanceof Integer ? ((Integer) v).longValue() : 0L);
    }

    @Override
    public void reportEvent(String event) {
        // Stores the event text as the play id sent with every report.
        playId = event;
    }

    /**
     * Each listener call is posted separately, so listeners run after the current onFrame()
     * returns; set order is not defined.
     */
    public final void dispatchStats(OverlayRenderer overlay) {
        if (statsListeners.isEmpty()) {
            return;
        }

        for (StatsListener listern : statsListeners) {
            mainHandler.post(() -> {
                if (listern != null) {
                    listern.onStatsUpdated(overlay);
                }
            });
        }

    }

    @Deprecated
    public final void setServerName(String name) {
        if (name != null) {
            serverName = name;
        }
    }

    public final void setPendingAction(Runnable info) {
        pendingAction = info;
    }

    public final void setVideoInfoListener(VideoInfoListener listener) {
        videoInfoListener = listener;
    }


    public interface StatsListener {
        void onStatsUpdated(OverlayView stats);
    }

    public interface VideoInfoListener {
        void onVideoInfo(int width, int height, String codec, String decoder);
    }

    /**
     * Latency bounds in ms: minDelay starts the medium colour and badDelay starts the high colour.
     */
    public static final class DelayThresholds {
        public final int minDelay;
        public final int badDelay;

        public DelayThresholds(int min, int bad) {
            minDelay = min;
            badDelay = bad;
        }
    }

    /**
     * Holds one stats snapshot and formats it for overlay views, text summaries and upload
     * reports.
     */
    public static final class OverlayRenderer implements OverlayView {
        public final StatsReporter owner;
        /**
         * Starts as an empty snapshot, and setStats() replaces it only when given a non-null one.
         */
        public StatsSnapshot stats;
        public DelayThresholds thresholds;

        public static Unit logPlayTime(long playTime) {
            Logger.info("RtcReporter", "play_time is" + playTime);
            return Unit.INSTANCE;
        }

        public OverlayRenderer(@NonNull StatsReporter owner) {

            this.owner = owner;
            this.stats = new StatsSnapshot();
        }

        @WorkerThread
        public void setStats(@Nullable StatsSnapshot newStats) {
            if (newStats != null) {
                stats = newStats;
            }
        }

        @Override
        public void showServerInfo(@Nullable RuntimeRequest request, TextView view) {
            if (view != null && ViewCompat.isAttachedToWindow(view)) {
                view.setText(request != null && !TextUtils.isEmpty(request.regionName) ? "服务器:" + request.regionName + " " : "");
            }
        }

        @Override
        public void showDelay(@Nullable RuntimeRequest request, TextView view) {
            if (view != null && ViewCompat.isAttachedToWindow(view)) {
                if (stats.valid) {
                    long delay = stats.latencyMs;
                    // The span starts at index 3, after the three-character label, so only the
                    // value and unit are coloured; for example 70 ms is at least 66 and gets the
                    // high colour.
                    String ping = "延时:" + delay + "ms";
                    int intColor = ping.length();
                    SpannableStringBuilder text = new SpannableStringBuilder(ping);
                    if (thresholds == null) {
                        thresholds = DEFAULT_THRESHOLDS;
                    }

                    if (delay >= thresholds.minDelay) {
                        int colorId = delay >= thresholds.badDelay ? colorFor("delay", 2) : colorFor("delay", 1);
                        text.setSpan(new ForegroundColorSpan(colorId), 3, intColor, 33);
                    }

                    view.setText(text, TextView.BufferType.SPANNABLE);
                } else {
                    view.setText("");
                }
            }
        }

        @Override
        public void updateQualityViews(TextView delayView, TextView lossView, @Nullable TextView cloudFpsView, @Nullable TextView localFpsView, @Nullable TextView bitrateView) {
            // Updates nothing unless all five views are non-null and attached to a window.
            if (delayView != null && ViewCompat.isAttachedToWindow(delayView) && lossView != null && ViewCompat.isAttachedToWindow(lossView) && cloudFpsView != null && ViewCompat.isAttachedToWindow(cloudFpsView) && localFpsView != null && ViewCompat.isAttachedToWindow(localFpsView) && bitrateView != null && ViewCompat.isAttachedToWindow(bitrateView)) {
                SpannableStringBuilder delayText;
                SpannableStringBuilder lossText;
                long fpsXu;
                long netDelay;
                double bitrate;
                // Without valid stats every field shows zero and no colours are applied.
                if (!stats.valid) {
                    fpsXu = 0L;
                    netDelay = 0L;
                    bitrate = 0.0;
                    delayText = new SpannableStringBuilder("延时0ms");
                    lossText = new SpannableStringBuilder("丢包0%");
                } else {
                    fpsXu = stats.latencyMs;
                    String text = "延时" + fpsXu + "ms";
                    int length = text.length();
                    delayText = new SpannableStringBuilder(text);
                    if (thresholds == null) {
                        thresholds = DEFAULT_THRESHOLDS;
                    }

                    // Unlike showDelay(), the whole label including its prefix is coloured here.
                    if (fpsXu >= (long) thresholds.minDelay) {
                        int delayColor = fpsXu >= (long) thresholds.badDelay ? colorFor("delay", 2) :
                                colorFor("delay", 1);
                        delayText.setSpan(new ForegroundColorSpan(delayColor), 0, length, 33);
                    }

                    long loss = stats.packetLossPercent;
                    text = "丢包" + loss + "%";
                    length = text.length();
                    lossText = new SpannableStringBuilder(text);
                    // Loss of 0% stays uncoloured, 1 to 5% uses the medium colour, and above 5%
                    // uses the high colour.
                    if (loss > 0L) {
                        int lossColor = loss > 5L ? colorFor("lost", 2) : colorFor("lost", 1);
                        lossText.setSpan(new ForegroundColorSpan(lossColor), 0, length, 33);
                    }

                    // Negative property values are clamped to 0. Local frame rate comes from
                    // fps_displayed and cloud frame rate from server_generate_fps.
                    long fpsXv = Math.max(owner.getPropValue(IRtcReporter.RtcProp.fps_displayed), 0L);
                    long yunFPS = Math.max(owner.getPropValue(RtcProp.server_generate_fps), 0L);
                    double inputBPS = stats.bitrateMbps;
                    // The negated comparison also turns NaN into 0.
                    if (!(inputBPS > 0.0)) {
                        inputBPS = 0.0;
                    }

                    netDelay = fpsXv;
                    fpsXu = yunFPS;
                    bitrate = inputBPS;
                }

                String yunFPS1 = "云端帧率" + fpsXu;
                String fpsXw = "本地帧率" + netDelay;
                // Locale.US keeps a dot decimal separator, for example "码率1.90Mbps".
                String inputBPS1 = String.format(Locale.US, "码率%.2fMbps", bitrate);
                delayView.setText(delayText, TextView.BufferType.SPANNABLE);
                lossView.setText(lossText, TextView.BufferType.SPANNABLE);
                cloudFpsView.setText(yunFPS1);
                localFpsView.setText(fpsXw);
                bitrateView.setText(inputBPS1);
            }
        }

        @Override
        public long getPacketLoss() {
            return stats.valid ? stats.packetLossPercent : 0L;
        }

        /**
         * Level 1 picks the medium colour and any other level picks the high colour; an
         * unrecognised type falls back to the normal delay colour.
         */
        public final int colorFor(String type, int level) {
            Resources resources;
            int colorId;
            if ("delay".equals(type)) {
                CGApp app = CGApp.INSTANCE;
                resources = CGApp.getResources();
                colorId = level == 1 ? R.color.gaming_net_state_delay_medium_color : R.color.gaming_net_state_delay_high_color;
            } else if ("lost".equals(type)) {
                CGApp app = CGApp.INSTANCE;
                resources = CGApp.getResources();
                colorId = level == 1 ? R.color.gaming_net_state_lost_medium_color : R.color.gaming_net_state_lost_high_color;
            } else {
                CGApp app = CGApp.INSTANCE;
                resources = CGApp.getResources();
                colorId = R.color.gaming_net_state_delay_normal_color;
            }

            return resources.getColor(colorId);
        }

        @Override
        public long getDelay() {
            return stats.valid ? stats.latencyMs : 0L;
        }

        @Override
        public String describeStats() {
            // Slash-separated summary. The cumulative byte count is shown in megabits, for example
            // 262144000 bytes × 8 / 1024 / 1024 gives "2000m".
            return !stats.valid ? "" : (owner.serverName + "/" + owner.lockDetail + "/" + stats.decoderName + "/" + stats.fpsReceived + "/" + stats.fpsDecoded + "/" + owner.getPropValue(RtcProp.fps_displayed) + "/" + stats.bytesReceived * 8L / 1024L / 1024L + "m/" + stats.bitrateMbps + "m/" + stats.nackCount
                    + "/" + stats.latencyMs + "ms/" + stats.packetLossPercent + "%/" + stats.toInt(stats.frameWidth) + "x" + stats.toInt(stats.frameHeight) + "/" + owner.displayWidth +
                    "x" + owner.displayHeight);
        }

        @UiThread
        public HashMap<String, Object> buildReport(@Nullable RuntimeRequest req, @Nullable OverlayRenderer latest) {
            HashMap<String, Object> report = null;
            // Returns null, and so queues nothing, unless both frames are valid and a request
            // exists.
            if (latest != null && latest.stats.valid && stats.valid && req != null) {
                boolean hasLastFrame = latest.stats.valid;
                boolean hasLast = stats.valid;
                if (hasLastFrame && hasLast) {
                    // Loss is lost / (lost + received) over the interval. For example 3 newly lost
                    // and 297 newly received packets give 3 × 100 / 300 = 1%. Negative deltas
                    // count as 0, and no packets gives 0.
                    long diff = stats.packetsLost - latest.stats.packetsLost;
                    long prev = Math.max(diff, 0L);
                    long cur = stats.packetsReceived - latest.stats.packetsReceived;
                    long next = Math.max(cur, 0L);
                    long total = prev + next;
                    stats.packetLossPercent = total == 0L ? 0L : prev * 100L / total;
                    double elapsed = stats.timestampMs - latest.stats.timestampMs;
                    // Elapsed time is truncated to whole seconds. Under one second gives 0, which
                    // keeps the snapshot's own bitrate.
                    long delta = (long) (elapsed / 1000L);
                    if (delta != 0L) {
                        long bytes = stats.bytesReceived - latest.stats.bytesReceived;
                        // For example 500000 bytes over 2 s gives 500000 × 8 × 100 / 2 / 1024 /
                        // 1024 = 190, then / 100 = 1.9 Mbps.
                        stats.bitrateMbps = (double) (bytes * 8L * 100L / delta / 1024L / 1024L) / 100.0;
                    }
                }

                report = new HashMap<>(60);
                long now = System.currentTimeMillis();
                report.put("create_time", now / 1000L);
                report.put("latency", stats.latencyMs);
                report.put("quality", req.quality);
                report.put("bandwidth", req.bandwidth);
                report.put("region", req.region);
                report.put("fps_received", stats.fpsReceived);
                report.put("fps_decoded", stats.fpsDecoded);
                report.put("fps_output", stats.fpsOutput);
                report.put("nackCount", stats.nackCount);
                report.put("navtive_network", GamingUtil.getNetworkType());
                report.put("navtive_type", StatsReporter.DEVICE_INFO);
                report.put("navtive_decoder", stats.decoderName);
                report.put("game_code", req.gameCode);
                report.put("bitrate", stats.bitrateMbps);
                report.put("d_bitrate", DownloadSpeedCalculator.calcDownloadSpeed(owner));
                report.put("packet_loss", stats.packetLossPercent);
                report.put("user_id", owner.userId);
                long airRtt = owner.getPropValue(RtcProp.air_rtt);
                // A positive value is reported once and then replaced by an Integer -1, which
                // getPropValue() returns as -1.
                if (airRtt > 0L) {
                    // 读取后置为 -1，下次未更新时上报 -1
                    Integer minusOne = -1;
                    owner.rtcProps.put(RtcProp.air_rtt, minusOne);
                } else {
                    airRtt = -1L;
                }

                report.put("air_rtt", airRtt);
                report.put("cur_delay", stats.currentDelayMs);
                report.put("decode_ms", stats.decodeMs);
                report.put("jitter_ms", stats.jitterMs);
                report.put("render_ms", owner.getPropValue(IRtcReporter.RtcProp.render_ms));
                report.put("ll_count", owner.getPropValue(IRtcReporter.RtcProp.little_lags_count));
                report.put("bl_count", owner.getPropValue(IRtcReporter.RtcProp.big_lags_count));
                report.put("ll_ms", owner.getPropValue(IRtcReporter.RtcProp.little_lags_time));
                report.put("bl_ms", owner.getPropValue(IRtcReporter.RtcProp.big_lags_time));
                report.put("cl_score", owner.getPropValue(IRtcReporter.RtcProp.current_lags_score));
                report.put("offer_ip", owner.offerIp);
                report.put("play_id", owner.playId);
                report.put("platform", "android-mobile-apk");
                long playTimeSec = (now - owner.startTime) / 1000L;

                report.put("play_time", playTimeSec);
                CGApp app = CGApp.INSTANCE;
                if (CGApp.getAppConfig().isDebug) {
                    logPlayTime(playTimeSec);
                }

                report.put("fps_displayed", owner.getPropValue(RtcProp.fps_displayed));
                report.put("rtc_session", owner.rtcSessionId);
                int target = 60;
                CGApp app2 = CGApp.INSTANCE;
                // Reports 60 as the target frame rate when high-FPS mode is enabled on the device,
                // otherwise 30.
                if (!GamingUtil.isHighFpsEnabledMobile(CGApp.getContext())) {
                    target = 30;
                }

                report.put("target_fps", target);
                CGApp app3 = CGApp.INSTANCE;
                CGApp.getContext();
                report.put("app_ver", AppInfo.getVersionName());
                report.put("in", owner.useDataChannel ? "dc" : "ws");

                DataGamesPlaying stat = ServiceLocator.getService("gaming", GamePlayingService.class)
                        .getPlayingLiveData()
                        .getValue();
                // remote_encoder is added only when playing data with params exists; a null
                // encoder is sent as "".
                if (stat != null && stat.params != null) {
                    String serve = stat.params.encoder;
                    report.put("remote_encoder", serve == null ? "" : serve);
                }

                Object payload = owner.rtcProps.get(RtcProp.jank_count);
                // The jank counters arrive as a JSON string. Missing keys give 0 through optInt,
                // and a parse failure leaves every jank key out of the report.
                if (payload instanceof String) {
                    try {
                        JSONObject obj = new JSONObject((String) payload);
                        report.put("jank", obj.optInt("jankCount"));
                        report.put("jank1", obj.optInt("jank1Count"));
                        report.put("jank2", obj.optInt("jank2Count"));
                        report.put("jank3", obj.optInt("jank3Count"));
                        report.put("jank4", obj.optInt("jank4Count"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                report.put("video_res", stats.frameWidth + "x" + stats.frameHeight);
            }

            return report;
        }

    }

    public interface OverlayView {
        long getPacketLoss();

        void showDelay(@Nullable RuntimeRequest request, TextView view);

        void updateQualityViews(TextView delayView, TextView lossView, @Nullable TextView cloudFpsView,
                                @Nullable TextView localFpsView, @Nullable TextView bitrateView);

        void showServerInfo(@Nullable RuntimeRequest request, TextView view);

        String describeStats();

        long getDelay();


    }

    /**
     * Called once per sampled frame from onFrame(). It counts consecutive bad samples for the
     * weak-network prompt and, after enough total play time, for the full-speed download tip.
     */
    public final class WeakNetMonitor {
        public long lastPromptTime = 0L;
        public boolean fullSpeedDownloadOn = false;
        /**
         * Consecutive WIFI samples above the weak download latency limit, compared against
         * weakDurationLimit.
         */
        public int weakPingCount;
        /**
         * Consecutive samples above the weak-prompt latency threshold; any good sample resets it
         * to 0.
         */
        public int poorPingCount;
        public int weakLossCount;
        public int poorLossCount;
        /**
         * These full-speed download limits are read once when the monitor is built, while the
         * prompt thresholds below are read on every check.
         */
        public final int weakDurationLimit = MiniV1Config.INSTANCE.getInt("mini", "full_speed_download_weak_net_duration", 5);
        public final int weakDelayLimit = MiniV1Config.INSTANCE.getInt("mini", "full_speed_download_weak_net_delay_time", 65);
        public final int weakLossLimit = MiniV1Config.INSTANCE.getInt("mini", "full_speed_download_weak_net_loss_size", 5);

        public final void checkWeakNetwork(@Nullable OverlayRenderer frame) {
            if (frame.stats.valid) {
                // 延迟连续超标多少次后提示弱网
                int delay = MiniV1Config.INSTANCE.getInt("mini", "weak_toast_delay_time", 3);
                // 延迟多少算弱网
                int weakPingDelay = MiniV1Config.INSTANCE.getInt("mini", "weak_toast_delay", 100);
                // 丢包连续超标多少次后提示弱网
                int lossDelay = MiniV1Config.INSTANCE.getInt("mini", "weak_toast_loss_time", 3);
                // 丢包多少算弱网
                int weakPingLoss = MiniV1Config.INSTANCE.getInt("mini", "weak_toast_loss", 1);

                // With the defaults, three sampled frames in a row above 100 ms trigger the event;
                // a single frame at or below 100 ms restarts the count.
                poorPingCount = frame.stats.latencyMs > weakPingDelay ? poorPingCount + 1 : 0;
                poorLossCount = frame.stats.packetLossPercent > weakPingLoss ? poorLossCount + 1 : 0;
                if (poorPingCount >= delay || poorLossCount >= lossDelay) {


                    // Counters reset before the event is posted and again when the event's
                    // callback runs.
                    poorPingCount = 0;
                    poorLossCount = 0;
                    mainHandler.post(() -> {
                        EventBus bus = EventBusHolder.instance;
                        DownloadMonitor.NetPoorEvent info = new DownloadMonitor.NetPoorEvent(() -> {
                            poorPingCount = 0;
                            poorLossCount = 0;
                        });

                        ((EventBus2) bus).post(info);
                    });

                }

                // 累计游戏时长达到阈值前只统计时长，达到后才检测是否提示全速下载
                if (!fullSpeedDownloadOn) {
                    // 开启全速下载的游戏时长（单位秒）
                    int fullSpeedDownloadStartTime = MiniV1Config.INSTANCE.getInt("mini", "full_speed_download_weak_net_open_time", 600);
                    // The stored total play time only grows here, by 30 seconds at a time.
                    int totalPlayTime = MiniLocalStore.INSTANCE.getIntValue("total_play_time_sec", 0);
                    // The first check starts the 30-second accounting window instead of counting
                    // from time zero.
                    if (lastPromptTime <= 0) {
                        lastPromptTime = System.currentTimeMillis();
                    }

                    if (totalPlayTime >= fullSpeedDownloadStartTime) {
                        // Once reached, the full-speed checks stay on for this monitor's lifetime
                        // without rereading the stored total.
                        fullSpeedDownloadOn = true;
                    } else {
                        long now = System.currentTimeMillis();
                        // Each window longer than 30 seconds adds exactly 30 seconds, so for
                        // example 600 s needs at least 20 such windows.
                        if (now - lastPromptTime > 30 * 1000) {
                            // 累计游戏总时长
                            totalPlayTime += 30;
                            SharedPreferences sp = MiniLocalStore.cachedPrefs;
                            if (sp == null) {
                                CGApp app = CGApp.INSTANCE;
                                sp = CGApp.getContext().getSharedPreferences("cg_mini_local", 0);
                                MiniLocalStore.cachedPrefs = sp;
                            }

                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("total_play_time_sec", totalPlayTime);
                            editor.apply();
                            lastPromptTime = now;
                        }
                    }
                } else {
                    // Only samples taken on WIFI count; any other network type resets both
                    // counters.
                    this.weakPingCount = frame.stats.latencyMs > weakDelayLimit && "WIFI".equals(GamingUtil.getNetworkType()) ?
                            this.weakPingCount + 1 : 0;
                    this.weakLossCount = frame.stats.packetLossPercent > weakLossLimit && "WIFI".equals(GamingUtil.getNetworkType()) ?
                            this.weakLossCount + 1 : 0;
                    // For example, with limits of 65 ms and 5 samples, five consecutive WIFI
                    // samples above 65 ms reach this point.
                    if (this.weakPingCount >= weakDurationLimit
                            || this.weakLossCount >= weakDurationLimit) {
                        // 线上全速下载的开关是否满足
                        if (MiniV1Config.INSTANCE.getBoolean("mini", "download_office_switch", false)) {

                            CGApp app = CGApp.INSTANCE;
                            if (AppState.isRestricted(CGApp.getContext())) {
                                // The early returns below leave the counters unreset, so the
                                // checks run again on every following weak sample.
                                return;
                            }

                            // 全速下载的开关
                            if (!MiniV1Config.INSTANCE.isFullSpeedDownload()) {
                                return;
                            }

                            // 是否已下载完成
                            if (MiniV1Config.INSTANCE.getBoolean("mini_store", "is_download_complete", false)) {
                                return;
                            }

                            if (MiniV1Config.getApkPackage().isEmpty()) {
                                return;
                            }

                            // 检测游戏是否已安装
                            CGApp app2 = CGApp.INSTANCE;
                            if (MiniUtils.INSTANCE.isPackageInstalledMini(CGApp.getContext(), MiniV1Config.getApkPackage())) {
                                return;
                            }

                            // 是否提示过一次
                            if (MiniLocalStore.INSTANCE.getBooleanOrFalse("has_show_full_speed_download_tip")) {
                                return;
                            }

                            // 是否已开启过全速下载
                            if (MiniLocalStore.INSTANCE.getBooleanOrFalse("has_enter_full_speed_download_mode")) {
                                return;
                            }

                            // The tip flag is saved before posting, so the tip appears at most
                            // once per device store; the tip event carries a 5000 ms value.
                            MiniLocalStore.INSTANCE.saveBoolean("has_show_full_speed_download_tip", true);
                            EventBus bus = EventBusHolder.instance;
                            DownloadMonitor.TipEvent info = new DownloadMonitor.TipEvent(ExtFunctionsKt.getString(R.string.general_full_speed_info_when_bad_network),
                                    5000L);
                            ((EventBus2) bus).post(info);
                            this.weakPingCount = 0;
                            this.weakLossCount = 0;

                        }

                    }
                }
            }

        }
    }

}
