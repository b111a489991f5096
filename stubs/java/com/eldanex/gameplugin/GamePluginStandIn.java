/*
 * Startup runs through register, which clears current and puts an Entry under NAME into the
 * AgilePluginManager's plug-in list; that entry's install marks itself installed and reports
 * INSTALL_COMPLETE at once on the calling thread, and its getApplication always returns the one
 * instance made with the entry. startGame has to run before info, error, gameData or stats,
 * because they post to listener, which only startGame sets; it also keeps the container that
 * exitGame later clears by the NAME tag. Each getNode and getNodeList overload reads the host's
 * node list on a new thread and hands the body or the error to the main thread. Most other bridge
 * methods only add their name and arguments to calls, and those that must return something return
 * a fixed value.
 */
package com.eldanex.gameplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInfo;
import com.eldanex.bridge.WLCGGame;
import com.eldanex.bridge.WLCGPluginInfo;
import com.eldanex.bridge.entity.AudioChannelTypeEnum;
import com.eldanex.bridge.entity.GenericMethodEnum;
import com.eldanex.bridge.entity.MeasureSpeedConfigEnum;
import com.eldanex.bridge.entity.StartGameEntity;
import com.eldanex.bridge.listener.CheckPlayPerformanceListener;
import com.eldanex.bridge.listener.DownloadWithPlayListener;
import com.eldanex.bridge.listener.ResutCallBackListener;
import com.eldanex.bridge.listener.WLCGListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import install.steps.InstallStep;

/**
 * Stand-in for the partner's game plug-in (the remote game host and its video renderer), which
 * the partner SDK loads from its plug-in registry as the plug-in "obrevo_game". No game runs: a
 * started game shows a plain "video" view in the container and reports its screen as shown; the
 * node list comes from the host setting's /wl/nodes. Every call the SDK makes is recorded in
 * {@link #calls}; {@link #info}, {@link #error}, {@link #gameData} and {@link #stats} send the
 * host's events to the session's listener, as a running game would.
 */
public final class GamePluginStandIn extends Application implements WLCGGame, WLCGPluginInfo {
    public static final String NAME = "obrevo_game";
    /** The stand-in whose game was started last. */
    public static volatile GamePluginStandIn current;

    public final List<String> calls = new CopyOnWriteArrayList<>();
    public volatile WLCGListener listener;
    public volatile FrameLayout video;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Puts the stand-in into the plug-in registry under the game plug-in's name. */
    public static void register(Application host) {
        PluginInfo info = new PluginInfo();
        info.name = NAME;
        info.version = "1";
        current = null;
        AgilePluginManager.instance().mPluginList.put(NAME, new Entry(host, info));
    }

    /** The registry entry: its install succeeds at once with a new stand-in as the plug-in's Application. */
    static final class Entry extends AgilePlugin {
        private final GamePluginStandIn app = new GamePluginStandIn();

        Entry(Application host, PluginInfo info) {
            super(GamePluginStandIn.class.getClassLoader(), host, NAME, info);
        }

        @Override
        public void install(InstallStep step, InstallListener listener) {
            mInstallState = STATE_INSTALLED;
            mInstallResult.updateState(InstallStep.INSTALL_COMPLETE);
            listener.onInstallResult(mInstallResult);
        }

        @Override
        public Application getApplication() {
            return app;
        }
    }

    private void call(String name, Object... args) {
        calls.add(name + (args.length == 0 ? "" : ":" + Arrays.deepToString(args)));
    }

    public void info(int code, String message) {
        main.post(() -> listener.startGameInfo(code, message));
    }

    public void error(int code, String businessCode, String message) {
        main.post(() -> listener.startGameError(code, businessCode, message));
    }

    public void gameData(String data) {
        main.post(() -> listener.onGameData(data.getBytes(StandardCharsets.UTF_8)));
    }

    public void stats(String json) {
        main.post(() -> listener.showGameStatisticsData(json));
    }

    @Override public String getPluginVersion() { return "1.0.0"; }
    @Override public String getPluginName() { return NAME; }
    @Override public int getPluginBaseVersionCode() { return 1; }

    @Override
    public void init(String bridgeSdkMsg, Application application, String userId, String eCode) {
        call("init", userId);
    }

    @Override
    public void init(Application application, String userId, String eCode) {
        call("init", userId);
    }

    @Override
    public void startGame(Activity context, FrameLayout parentLayout, StartGameEntity entity, WLCGListener callback) {
        call("startGame", entity.getSdkMsg());
        current = this;
        listener = callback;
        video = parentLayout;
        TextView stream = new TextView(context);
        stream.setText("game stream");
        stream.setTextColor(Color.WHITE);
        stream.setBackgroundColor(Color.rgb(0, 64, 128));
        stream.setGravity(Gravity.CENTER);
        stream.setTag(NAME);
        parentLayout.addView(stream, new FrameLayout.LayoutParams(-1, -1));
        main.post(callback::startGameScreen);
    }

    @Override
    public void getNodeList(ResutCallBackListener listener) {
        call("getNodeList");
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(hostUrl() + "/wl/nodes").openConnection();
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    String body = out.toString("UTF-8");
                    main.post(() -> listener.succes(body));
                }
            } catch (Exception e) {
                main.post(() -> listener.error(-1, String.valueOf(e.getMessage())));
            }
        }).start();
    }

    private String hostUrl() {
        String url = System.getProperty("cloudgame.hosts", System.getProperty("cloudgame.server", "http://127.0.0.1:8080"));
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    @Override public void getNodeList(String bizData, ResutCallBackListener l) { getNodeList(l); }
    @Override public void getNode(String ip, ResutCallBackListener l) { getNodeList(l); }
    @Override public void getNode(String ip, MeasureSpeedConfigEnum testType, boolean redirect, ResutCallBackListener l) { getNodeList(l); }
    @Override public void getNode(ResutCallBackListener l) { getNodeList(l); }

    @Override public void reconnectServer() { call("reconnectServer"); }

    @Override
    public void exitGame() {
        call("exitGame");
        FrameLayout v = video;
        if (v != null) {
            main.post(() -> v.removeView(v.findViewWithTag(NAME)));
        }
        video = null;
    }

    @Override public void exitGame(boolean headFlag) { exitGame(); }
    @Override public String getExtData() { return ""; }
    @Override public String getBizData() { return "{}"; }
    @Override public void reStartGame() { call("reStartGame"); }
    @Override public void defaultOnKeyDown(int keyCode, KeyEvent event) { call("keyDown", keyCode); }
    @Override public void defaultOnKeyUp(int keyCode, KeyEvent event) { call("keyUp", keyCode); }
    @Override public void defaultOnGenericMotionEvent(MotionEvent event) { call("genericMotion"); }
    @Override public boolean sendFileToServer(String filePath, String fileName) { call("sendFileToServer", fileName); return true; }
    @Override public void sendHighFqDataToGame(String key, byte[] data, int size) { call("sendHighFqDataToGame", key, size); }
    @Override public void sendMSGToGame(String data) { call("sendMSGToGame", data); }
    @Override public void sendDataToGame(byte[] data, int size) { call("sendDataToGame", new String(data, 0, size, StandardCharsets.UTF_8)); }
    @Override public void sendStrToClipboard(String data) { call("sendStrToClipboard", data); }
    @Override public void unRegisterEvent() { call("unRegisterEvent"); }
    @Override public void enableLowDelayAudio(boolean enable) { call("enableLowDelayAudio", enable); }
    @Override public void customOperatorForType(String jsonData) { call("customOperatorForType", jsonData); }
    @Override public void setGameResolution(int width, int height) { call("setGameResolution", width, height); }
    @Override public int getMediaCodecType() { return 1; }
    @Override public void sendCameraEncodeStream(byte[] data) { call("sendCameraEncodeStream", data.length); }
    @Override public void setOAID(String oaid) { call("setOAID", oaid); }
    @Override public void openDebug(boolean debug) { call("openDebug", debug); }
    @Override public void setCameraEncodeConfig(String msg) { call("setCameraEncodeConfig", msg); }
    @Override public void extraGetMethod(ResutCallBackListener l) { call("extraGetMethod"); l.succes("{}"); }
    @Override public void extraSetMethod(int type, int value, ResutCallBackListener l) { call("extraSetMethod", type, value); }
    @Override public void extraSetMethod(int type, String value, ResutCallBackListener l) { call("extraSetMethod", type, value); }
    @Override public void extraSetMethod(int type, boolean value, ResutCallBackListener l) { call("extraSetMethod", type, value); }
    @Override public void genericMethod(GenericMethodEnum e, String value) { call("genericMethod", e.name(), value); }
    @Override public void openAutoReconnectServer(boolean open) { call("openAutoReconnectServer", open); }
    @Override public void autoBitrateAdjust(int state) { call("autoBitrateAdjust", state); }
    @Override public void switchDataRetransmission(boolean enable) { call("switchDataRetransmission", enable); }
    @Override public void switchForwardErrorCorrection(boolean enable) { call("switchForwardErrorCorrection", enable); }
    @Override public void setPluginDecoderWhiteList(String list) { call("setPluginDecoderWhiteList"); }
    @Override public void setAVLagThreshold(int value) { call("setAVLagThreshold", value); }
    @Override public void setAVLagThreshold(int state, int value) { call("setAVLagThreshold", state, value); }
    @Override public void setBitrateGear(int code) { call("setBitrateGear", code); }
    @Override public String setBitrateByLevel(int level) { call("setBitrateByLevel", level); return ""; }
    @Override public void getBitrateConfig(ResutCallBackListener l) { call("getBitrateConfig"); l.succes("{}"); }
    @Override public void setBitrate(int rate) { call("setBitrate", rate); }
    @Override public void setBitrateRange(int low, int high) { call("setBitrateRange", low, high); }
    @Override public void setAudioChannelType(AudioChannelTypeEnum type) { call("setAudioChannelType", type.name()); }
    @Override public void onMouseEvent(int action, int index, float x, float y, float width, float height) { call("onMouseEvent", action, index, x, y); }
    @Override public void onCustomMouseEvent(int action, int button, int x, int y) { call("onCustomMouseEvent", action, button, x, y); }
    @Override public void setCursorMode(int type) { call("setCursorMode", type); }
    @Override public void openVibration(boolean open) { call("openVibration", open); }
    @Override public void openSensor(boolean open) { call("openSensor", open); }
    @Override public void onCustomTouchEvent(MotionEvent event) { call("onCustomTouchEvent", event.getAction()); }
    @Override public void setVideoScreen(int type) { call("setVideoScreen", type); }
    @Override public void setUA(String ua) { call("setUA", ua); }
    @Override public void openTouchForSurfaceView(boolean enable) { call("openTouchForSurfaceView", enable); }
    @Override public void setGPSData(String data) { call("setGPSData", data); }
    @Override public void openAutoReconnectServer(boolean enable, int timeoutMS, int retryMaxCount) { call("openAutoReconnectServer", enable, timeoutMS, retryMaxCount); }
    @Override public void setDeviceType(int value) { call("setDeviceType", value); }
    @Override public void setReceiveDateTime(Context context, int offsetMs) { call("setReceiveDateTime", offsetMs); }
    @Override public void setCustomSensorParameter(double x, double y) { call("setCustomSensorParameter", x, y); }
    @Override public void setGamePadUserIndex(int index) { call("setGamePadUserIndex", index); }
    @Override public void openNewInputMethod(boolean flag) { call("openNewInputMethod", flag); }
    @Override public void onGamePadAxis(int axisX, int axisY, int buttonNum, int value) { call("onGamePadAxis", axisX, axisY, buttonNum, value); }
    @Override public void onGamePadButton(int keyCode, int keyValue, int pressNum) { call("onGamePadButton", keyCode, keyValue, pressNum); }
    @Override public boolean isUDPConnected() { return false; }
    @Override public void switchAudioChannel(boolean open, int channel, int takeStreamType) { call("switchAudioChannel", open, channel, takeStreamType); }
    @Override public void setVideoArea(short x, short y, short w, short h) { call("setVideoArea", x, y, w, h); }
    @Override public void reportToPaasInPlugin(int value, String info) { call("reportToPaasInPlugin", value, info); }
    @Override public void setFps(int fps) { call("setFps", fps); }
    @Override public void checkHevcPlayPerformance(Activity activity, boolean state, CheckPlayPerformanceListener l) { call("checkHevcPlayPerformance", state); }
    @Override public void sendAudioPCMDataToGame(short[] data) { call("sendAudioPCMDataToGame", data.length); }
    @Override public void onKeyBoardEvent(int keyCode, int scanCode) { call("onKeyBoardEvent", keyCode, scanCode); }
    @Override public void setDownloadWithPlay(DownloadWithPlayListener l) { call("setDownloadWithPlay"); }
    @Override public String getMessageForGame() { return ""; }
    @Override public void openVerificationForLastGameData(boolean isOpen) { call("openVerificationForLastGameData", isOpen); }
    @Override public void sendDataToGameWithKey(String key, byte[] array, int dataLength) { call("sendDataToGameWithKey", key, new String(array, 0, dataLength, StandardCharsets.UTF_8)); }
    @Override public String getSdkPluginVersion() { return "1.0.0"; }
    @Override public void keepAliveForGame() { call("keepAliveForGame"); }
    @Override public void onPause() { call("onPause"); }
    @Override public void onResume() { call("onResume"); }
}
