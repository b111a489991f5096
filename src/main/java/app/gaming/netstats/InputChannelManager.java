/*
 * Sends game input text over either an RTC data channel or the websocket connection, and runs a
 * heartbeat that decides whether the data channel can be used. setupDataChannel reads the server's
 * common settings for heartbeat timing and attaches a callback to the client's data channel.
 * startHeartBeatLoop then starts a dedicated handler thread whose task sends echo strings, and the
 * callback records replies that start with the last echo. sendInput uses the data channel only
 * after an echo round trip succeeds; after too many misses, or when the channel closes, input goes
 * back to the websocket. onDestroy stops the thread and unregisters the network listener.
 */
package app.gaming.netstats;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.ws.data.InputData;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;

import com.netease.android.cloudgame.utils.Callback2;
import app.context.AppContextHolder;
import app.gaming.websocket.WsManager;
import app.log.Logger;
import app.network.NetworkMonitor2;
import app.rtc.client.AppLogger;
import app.rtc.client.ChannelOptions;
import app.rtc.client.RtcClient;
import app.rtc.client.RtcLogger;
import app.rtc.client2.DefaultClientCallback;
import app.rtc.monitor.DataChannelSender;
import app.util.StringUtils2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class InputChannelManager implements NetworkMonitor2.Listener {
    public final GamingContext gamingContext;
    public final Callback2<ServerInputData> serverInputSender;
    /**
     * Null unless setupDataChannel attached the RTC client's data channel sender.
     */
    public DataChannelSender dataChannel;
    /**
     * Set by the NetworkMonitor2 callbacks; while it is false the heartbeat still sends but does
     * not judge the last reply.
     */
    public boolean networkConnected;
    public long heartBeatIntervalMs;
    public long heartBeatTimeoutMs;
    /**
     * Number of consecutive missed echoes after which the heartbeat falls back to the websocket; 6
     * unless the settings give another value.
     */
    public int maxMismatchCount;
    public int missedHeartBeatCount;
    /**
     * Delay before the next heartbeat run; it starts at 1000 ms and each judged outcome sets it,
     * for example to heartBeatTimeoutMs after a miss.
     */
    public long nextHeartBeatDelay;
    public HandlerThread heartBeatThread;
    public Handler heartBeatHandler;
    /**
     * Echo of the latest heartbeat; it is empty until the first beat and is compared with
     * lastReceivedEcho to tell whether that beat was answered.
     */
    public String lastSentEcho;
    public String lastReceivedEcho;
    public final Runnable heartBeatTask;
    /**
     * True only once the heartbeat has seen its echo answered; the heartbeat task and the channel
     * callbacks write it, and sendInput reads it.
     */
    public volatile boolean dataChannelOpen;
    /**
     * sendInput uses it to log a channel switch only when the ready state changes.
     */
    public volatile boolean useDataChannel;

    public final void sendInput(String cmd) {
        DataChannelSender dataChannel2 = this.dataChannel;
        boolean currentState = dataChannel2 != null ? dataChannel2.isReady() : false;
        if (this.useDataChannel != currentState) {
            this.useDataChannel = currentState;
            StringUtils2.logAppend(new StringBuilder().append("switch input channel, useDataChannel=").append(currentState).append(' '), this.dataChannelOpen, "InputChannelManager");
        }

        // The channel must be both ready and confirmed by the heartbeat. The send is posted to the
        // heartbeat thread so it is queued with the heartbeat sends there, and nothing is sent if
        // the loop was never started.
        if (currentState && this.dataChannelOpen) {
            Handler handler = this.heartBeatHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        DataChannelSender sender = InputChannelManager.this.dataChannel;
                        if (sender != null) {
                            sender.sendText(cmd);
                        }
                    }
                });
            }
        } else {
            // Otherwise the input goes over the websocket, and it is skipped when there is no
            // connection.
            WsManager connection = this.gamingContext.getConnection();
            if (connection != null) {
                connection.send(new InputData(cmd));
            }
        }

    }

    /**
     * Applies the server's data channel settings and attaches a callback to the client's sender.
     * It returns true when a client is present and the feature is enabled, and otherwise returns
     * false after detaching any earlier sender.
     */
    public final boolean setupDataChannel(RtcClient rtcClient) {
        CommonSettingResponse commonSetting = this.gamingContext.getQualityMonitor().commonSettings;
        Logger.info("InputChannelManager", "enableDataChannel=" + commonSetting.enableDataChannel + " dataChannelParams=" + commonSetting.dataChannelParams);
        AppLogger.settings().dataChannelEnabled = commonSetting.enableDataChannel;
        RtcLogger rtcLogger = AppLogger.settings();
        CommonSettingResponse.DataChannelParams dataChannelParams = commonSetting.dataChannelParams;
        if (dataChannelParams != null) {
            // Copies the server's channel options into the shared RTC settings; the field is null
            // when the server sent none.
            rtcLogger.channelOptions = new ChannelOptions(dataChannelParams.ordered, dataChannelParams.maxRetransmitTimeMs, dataChannelParams.maxRetransmits, dataChannelParams.protocol, dataChannelParams.negotiated, dataChannelParams.id);
        } else {
            rtcLogger.channelOptions = null;
        }

        // The heartbeat timing and miss limit take the server values, or 1000 ms, 500 ms and 6
        // when no params were sent, which match the constructor defaults.
        dataChannelParams = commonSetting.dataChannelParams;
        if (dataChannelParams != null) {
            this.heartBeatIntervalMs = dataChannelParams.keepAliveIntervalMs;
        } else {
            this.heartBeatIntervalMs = 1000L;
        }

        dataChannelParams = commonSetting.dataChannelParams;
        if (dataChannelParams != null) {
            this.heartBeatTimeoutMs = dataChannelParams.keepAliveIntervalMsAfterNoResp;
        } else {
            this.heartBeatTimeoutMs = 500L;
        }

        dataChannelParams = commonSetting.dataChannelParams;
        if (dataChannelParams != null) {
            this.maxMismatchCount = dataChannelParams.switchWsAfterXFailure;
        } else {
            this.maxMismatchCount = 6;
        }

        if (rtcClient != null && commonSetting.enableDataChannel) {
            DataChannelSender sender = rtcClient.dataChannelHelper;
            this.dataChannel = sender;
            if (sender != null) {
                sender.callback = new DefaultClientCallback() {

                    @Override
                    public void onMessage(String message) {
                        // data channel 返回的数据, 以心跳回显开头的是心跳应答
                        StringUtils2.logConcat("onMessage, ", message, "InputChannelManager");
                        // The length check is needed because every string starts with an empty
                        // echo, which would swallow all messages before the first beat. A message
                        // recorded here must still equal the echo exactly to count as answered.
                        if (InputChannelManager.this.lastSentEcho.length() > 0 && StringsKt.startsWith(message, InputChannelManager.this.lastSentEcho, false)) {
                            InputChannelManager.this.lastReceivedEcho = message;
                            return;
                        }
                        InputChannelManager.this.serverInputSender.onResult(new ServerInputData(message));
                    }

                    @Override
                    public void onOpen() {
                        StringBuilder builder = StringUtils2.builderOf("onOpen, ");
                        HandlerThread thread = InputChannelManager.this.heartBeatThread;
                        Logger.info("InputChannelManager", builder.append(thread != null ? Boolean.valueOf(thread.isAlive()) : null).toString());
                        AppLogger.settings().log("RTCClient", "data channel onOpen");
                        // Opening does not enable input on the channel; only a confirmed heartbeat
                        // echo sets dataChannelOpen to true.
                        InputChannelManager.this.dataChannelOpen = false;
                    }

                    @Override
                    public void onClose() {
                        StringBuilder builder = StringUtils2.builderOf("onClose, ");
                        HandlerThread thread = InputChannelManager.this.heartBeatThread;
                        Logger.info("InputChannelManager", builder.append(thread != null ? Boolean.valueOf(thread.isAlive()) : null).toString());
                        AppLogger.settings().log("RTCClient", "data channel onClose");
                        // Closing sends input back to the websocket, reports code 1287 and stops a
                        // running heartbeat loop.
                        InputChannelManager.this.dataChannelOpen = false;
                        ((ReporterImpl) AppContextHolder.getReporter()).report(1287, null);
                        HandlerThread aliveThread = InputChannelManager.this.heartBeatThread;
                        if (aliveThread != null && aliveThread.isAlive()) {
                            InputChannelManager.this.terminateHeartBeat();
                        }
                    }
                };
            }
            return true;
        } else {
            DataChannelSender current = this.dataChannel;
            if (current != null) {
                current.callback = null;
            }

            this.dataChannel = null;
            return false;
        }
    }

    /**
     * Starts the heartbeat loop on its own thread when the data channel is ready. It does nothing
     * if the channel is not ready or a heartbeat thread is still alive, so repeated calls do not
     * start a second loop.
     */
    public final void startHeartBeatLoop() {
        DataChannelSender sender = this.dataChannel;
        boolean ready = sender != null ? sender.isReady() : false;

        if (ready) {
            StringBuilder builder = StringUtils2.builderOf("startHeartBeatLoop, ");
            HandlerThread thread = this.heartBeatThread;
            Handler handler = null;
            Logger.info("InputChannelManager", builder.append(thread != null ? Boolean.valueOf(thread.isAlive()) : null).toString());
            HandlerThread current = this.heartBeatThread;
            if (current == null || !current.isAlive()) {
                this.heartBeatThread = new HandlerThread("InputChannelManager");
                // 10 is Thread.MAX_PRIORITY.
                this.heartBeatThread.setPriority(10);

                HandlerThread started = this.heartBeatThread;
                if (started != null) {
                    started.start();
                }

                this.missedHeartBeatCount = 0;
                HandlerThread looperThread = this.heartBeatThread;
                if (looperThread != null) {
                    // getLooper waits until the started thread has its looper ready.
                    Looper looper = looperThread.getLooper();
                    if (looper != null) {
                        handler = new Handler(looper);
                    }
                }

                this.heartBeatHandler = handler;
                if (handler != null) {
                    handler.post(this.heartBeatTask);
                }
            }
        }
    }

    /**
     * Drops all queued heartbeat runs and posted sends, then quits the thread. The fields keep the
     * dead thread, which startHeartBeatLoop detects through isAlive and replaces.
     */
    public final void terminateHeartBeat() {
        Logger.info("InputChannelManager", "terminateHeartBeat");
        Handler handler = this.heartBeatHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        HandlerThread thread = this.heartBeatThread;
        if (thread != null) {
            thread.quit();
        }
    }

    @Override
    public void onNetworkDisconnected() {
        Logger.info("InputChannelManager", "onNetworkDisconnected");
        this.networkConnected = false;
    }

    @Override
    public void onNetworkConnected() {
        Logger.info("InputChannelManager", "onNetworkConnected");
        this.networkConnected = true;
    }

    /**
     * Stops the heartbeat and undoes the NetworkMonitor2 registration made in the constructor.
     */
    public void onDestroy() {
        terminateHeartBeat();
        NetworkMonitor2.instance.removeListener(this);
    }

    public InputChannelManager(GamingContext rContext, Callback2<ServerInputData> serverInputSender) {
        this.gamingContext = rContext;
        this.serverInputSender = serverInputSender;
        // Registers for network changes at once and treats the network as up until told otherwise.
        NetworkMonitor2.instance.addListener(this);
        this.networkConnected = true;
        this.heartBeatIntervalMs = 1000L;
        this.heartBeatTimeoutMs = 500L;
        this.maxMismatchCount = 6;
        this.nextHeartBeatDelay = 1000L;
        this.lastSentEcho = "";
        this.lastReceivedEcho = "";
        this.heartBeatTask = new Runnable() {
            @Override
            public void run() {
                // Each echo is "0 " plus the uptime in ms, for example "0 52340".
                String echo = StringUtils2.builderOf("0 ").append(SystemClock.uptimeMillis()).toString();
                if (InputChannelManager.this.networkConnected) {
                    if (InputChannelManager.this.dataChannelOpen && Intrinsics.areEqual(InputChannelManager.this.lastSentEcho, InputChannelManager.this.lastReceivedEcho)) {
                        // Once confirmed, a matching echo keeps beats spaced 120000 ms apart and
                        // clears the miss count; a mismatch falls through to the check below.
                        InputChannelManager.this.nextHeartBeatDelay = 120000L;
                        InputChannelManager.this.missedHeartBeatCount = 0;
                    } else if (InputChannelManager.this.lastSentEcho.length() == 0) {
                        StringUtils2.logConcat("do first heartBeat echo, ", echo, "InputChannelManager");
                        InputChannelManager.this.missedHeartBeatCount = 0;
                    } else if (!Intrinsics.areEqual(InputChannelManager.this.lastSentEcho, InputChannelManager.this.lastReceivedEcho)) {
                        Logger.error("InputChannelManager", StringUtils2.builderOf("heartBeat echo mismatch, ")
                                .append(InputChannelManager.this.lastSentEcho).append(", ")
                                .append(InputChannelManager.this.lastReceivedEcho).append(", ")
                                .append(InputChannelManager.this.missedHeartBeatCount).toString());
                        // Trace with the defaults: each unanswered beat reschedules after 500 ms
                        // and adds a miss, and the sixth consecutive miss closes the data channel
                        // path, stops the loop and reports code 1288.
                        InputChannelManager.this.nextHeartBeatDelay = InputChannelManager.this.heartBeatTimeoutMs;
                        if (++InputChannelManager.this.missedHeartBeatCount >= InputChannelManager.this.maxMismatchCount) {
                            Logger.error("InputChannelManager", StringUtils2.builderOf("heartBeat echo mismatch for ")
                                    .append(InputChannelManager.this.missedHeartBeatCount)
                                    .append(" times, switch to ws").toString());
                            InputChannelManager.this.dataChannelOpen = false;
                            InputChannelManager.this.terminateHeartBeat();
                            ((ReporterImpl) AppContextHolder.getReporter()).report(1288, null);
                        }
                    } else {
                        // The echo was answered but the channel is not yet confirmed, so it is
                        // marked open for sendInput and beats keep the normal interval. The next
                        // answered beat moves to the 120000 ms spacing.
                        InputChannelManager.this.dataChannelOpen = true;
                        InputChannelManager.this.nextHeartBeatDelay = InputChannelManager.this.heartBeatIntervalMs;
                        InputChannelManager.this.missedHeartBeatCount = 0;
                    }
                } else {
                    // While offline the outcome is not judged, but a new echo is still sent and
                    // the previous delay is reused.
                    Logger.info("InputChannelManager", "network disconnected, ignore");
                }

                // Stored before sending so that onMessage recognizes the reply to this echo.
                InputChannelManager.this.lastSentEcho = echo;
                DataChannelSender sender = InputChannelManager.this.dataChannel;
                if (sender != null) {
                    sender.sendText(echo);
                }

                Handler handler = InputChannelManager.this.heartBeatHandler;
                if (handler != null) {
                    // After terminateHeartBeat the looper has quit, so this repost is not
                    // delivered.
                    handler.postDelayed(this, InputChannelManager.this.nextHeartBeatDelay);
                }

            }
        };
    }
}
