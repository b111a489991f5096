/*
 * Exposes one static entry point through which a host app drives a cloud game plugin, with all
 * shared state held by the GameService singleton. init must run first: it records the application,
 * instance id and update way, starts background plugin setup, and either initializes the loaded
 * plugin or queues an init task. Most later calls check whether the plugin's WLCGGame is ready and
 * forward to it. When it is not ready, some calls are wrapped in labelled tasks on the service's
 * taskQueue, and the rest are dropped. A group of instance methods sends HTTP POSTs to paths under
 * the stored instanceId. Start, pause and resume are also relayed to the crash-catch hook and any
 * registered GameLifecycleListener.
 */
package com.eldanex.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.obrevo.file_downloader.FileTransferUtils;
import com.eldanex.bridge.IGameLife;
import com.eldanex.bridge.IGetNode;
import com.eldanex.bridge.WLCGGame;
import com.eldanex.bridge.entity.AudioChannelTypeEnum;
import com.eldanex.bridge.entity.ConnectTypeEnum;
import com.eldanex.bridge.entity.GenericMethodEnum;
import com.eldanex.bridge.entity.MeasureSpeedConfigEnum;
import com.eldanex.bridge.entity.StartGameEntity;
import com.eldanex.bridge.listener.CheckPlayPerformanceListener;
import com.eldanex.bridge.listener.DownloadWithPlayListener;
import com.eldanex.bridge.listener.OnLoadResultListener;
import com.eldanex.bridge.listener.ResutCallBackListener;
import com.eldanex.bridge.listener.WLCGListener;
import com.eldanex.gamesdk.entity.DeviceModeEntity;
import com.eldanex.gamesdk.entity.DeviceWhiteEntity;
import com.eldanex.gamesdk.entity.WLUpdateBase;
import com.eldanex.gamesdk.listener.WLPluginInstallListener;
import com.eldanex.gamesdk.listener.WLPluginUpdateListener;
import com.eldanex.http.HttpRequestFactory;
import com.eldanex.storage.AsyncTask;

import app.util.StringUtils2;
import obrevo.game.GameService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.bridge.task.BitrateRangeTask;
import app.bridge.task.CheckPlayPerformanceTask;
import app.bridge.task.GetNodeListTask;
import app.bridge.task.GetNodeListWithCallbackTask;
import app.bridge.task.GetNodeMeasureTask;
import app.bridge.task.GetNodeTask;
import app.bridge.task.GetNodeWithCallbackTask;
import app.bridge.task.InitPluginRunnable;
import app.bridge.task.InitSdkTask;
import app.bridge.task.LagThresholdTask;
import app.bridge.task.OpenAutoReconnectServerTask;
import app.bridge.task.OpenAutoReconnectServerWithLimitTask;
import app.bridge.task.OpenDebugTask;
import app.bridge.task.OpenSensorTask;
import app.bridge.task.OpenTouchForSurfaceViewTask;
import app.bridge.task.OpenVerificationForLastGameTask;
import app.bridge.task.ReportToPaasTask;
import app.bridge.task.SendCameraEncodeStreamTask;
import app.bridge.task.SetCameraEncodeConfigTask;
import app.bridge.task.SetCursorModeTask;
import app.bridge.task.SetDeviceTypeTask;
import app.bridge.task.SetDownloadWithPlayTask;
import app.bridge.task.SetOaidTask;
import app.bridge.task.SetReceiveDateTimeTask;
import app.bridge.task.SetUaTask;
import app.bridge.task.StartGameTask;
import app.fenlalia.CrashCatchPlugin;
import app.fenlalia.LogGameLifecycle;
import app.fenlalia.PluginInfo;
import app.update.GameLifecycleListener;
import plugin.listener.GameListenerWrapper;
import plugin.listener.ResultCallbackWrapper;
import app.module.ErrorStateMarker;
import app.module.ServiceRegistry;
import app.module.StorageProvider;
import app.module.ModuleMarkerG;
import app.module.impl.ConfigTokenCallback;
import app.module.impl.ConfigCallback;
import app.module.impl.PluginInfoCallback;
import app.module.impl.LoadResultCallback;
import app.module.impl.ErrorTracker;
import app.module.impl.GameListCallback;
import app.module.impl.GamePadLayoutCallback;
import app.module.impl.GetConfigCallback;
import app.module.impl.LatestVersionCallback;
import app.module.impl.PluginListCallback;
import app.module.impl.ReportUrlConfigImpl;
import app.module.impl.StorageAccessor;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.PluginUtils;
import app.plugin.util.WLUtils;
import app.work.WorkScheduler;

/**
 * Mixes static calls with instance calls, and only the HTTP helpers, setHostUrl and
 * getHostApplication need an object from getInstance. Inside the static methods a local variable
 * named instance holds the GameService singleton and hides the static field of the same name, so
 * those methods never touch WLCGConfig.instance.
 */
public class WLCGConfig {

    /**
     * Shared log tag, also used by the deprecated startGame overloads when they log their warning.
     */
    public static final String TAG = LogTag.buildLogTag("WLCGConfig");
    /**
     * Logged at error level by each deprecated startGame overload. The text tells callers to use
     * startGame(Activity, FrameLayout, StartGameEntity, WLCGListener) instead.
     */
    public static final String Deprecated_startGame = "----------------------此startGame()已废弃，使用参数为startGame(Activity,FrameLayout,StartGameEntity,WLCGListener) 方法启动云游戏----------------------";
    /**
     * Created lazily by getInstance and stays null until then. No static method in this class
     * reads it.
     */
    public static WLCGConfig instance = null;

    /**
     * Checks for null both outside and inside the class lock, so the lock is taken only while no
     * instance exists yet. After that, every call returns the same object.
     */
    public static WLCGConfig getInstance() {
        if (instance == null) {
            synchronized (WLCGConfig.class) {
                if (instance == null) {
                    instance = new WLCGConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 以下初始化和启动游戏相关
     */

    /**
     * 初始化插件
     *
     * @param instanceId      初始化Key
     * @param application     调用方全局context
     * @param updateWay       插件更新方式
     * @param customPluginKey 自定义插件名称
     */
    public static void init(String instanceId, Application application, String updateWay, String customPluginKey, WLPluginInstallListener listener) {
        //初始化容器信息
        GameService instance = GameService.getInstance();
        // Only the first non-null application is kept on GameService, so a second init with
        // another application does not replace it. The taskQueue and gameBridge below still
        // receive the argument passed on this call.
        if (instance.application == null) {
            instance.application = application;
        }
        //初始化下载模块
        FileTransferUtils.init(instance.application);
        // The download module is set up before the process check, so it runs in every process that
        // calls init. If isInstallAllowed returns false, init returns here, leaving instanceId,
        // tenantKey and both plugin holders untouched, and queues no init task.
        boolean isMulti = PluginUtils.isInstallAllowed(instance.application);
        if (!isMulti) {
            Log.v(GameService.TAG, "this process cannot init plugin!");
            return;
        }
        Log.v(GameService.TAG, "this process will init plugin!");
        // instanceId doubles as the base URL for the HTTP helpers further down, and setHostUrl can
        // overwrite it later. updateWay is kept three times: as tenantKey here, as the taskQueue
        // tenantKey and as the gameBridge channel.
        instance.instanceId = instanceId;
        instance.tenantKey = updateWay;
        //存储最基础的插件信息！
        PluginInfo taskQueue = instance.taskQueue;
        taskQueue.isInitialized = true;
        taskQueue.application = application;
        taskQueue.tenantKey = updateWay;
        taskQueue.installAllowed = isMulti;
        taskQueue.installStatus = 0;
        //CrashCatchPlugin中存储信息
        CrashCatchPlugin gameBridge = instance.gameBridge;
        gameBridge.application = application;
        gameBridge.channel = updateWay;
        gameBridge.installCount = 0;
        Log.i(LogGameLifecycle.TAG, "init");
        //后台执行插件初始化任务
        AsyncTask.run(new InitPluginRunnable(instance, listener), 101);
        // Registers an idle handler on the calling thread's message queue. Looper.myQueue() throws
        // a NullPointerException on a thread without a Looper, so init must be called from a
        // Looper thread such as the main thread.
        Looper.myQueue().addIdleHandler(instance.new InnerIdleHandler());
        //真正的init
        WLCGGame fetchGame = instance.wlcgGame;
        // If the plugin's WLCGGame already exists, init is forwarded right away. Otherwise an
        // InitSdkTask labelled "init" carries the same instanceId, updateWay and customPluginKey
        // onto the taskQueue.
        if (fetchGame != null) {
            fetchGame.init(instanceId, instance.getApplication(), updateWay, customPluginKey);
        } else {
            InitSdkTask task = new InitSdkTask(instance, "init", 30, instanceId, updateWay, customPluginKey);
            instance.taskQueue.enqueue(task);
        }
    }

    /**
     * 配置游戏相关参数后，启动游戏
     *
     * @param activity      调用页面activity
     * @param videoView     渲染层byGLsurface
     * @param entity        启动参数
     * @param startCallback 启动回调
     */
    public static void startGame(Activity activity, FrameLayout videoView, StartGameEntity entity, final WLCGListener startCallback) {
        // Argument checks come first. A null activity reports error 6100 with code "CUS001" and
        // the message "启动参数缺失" (start parameters missing), but only if a callback exists.
        GameService instance = GameService.getInstance();
        if (null == activity) {
            if (null != startCallback) {
                startCallback.startGameError(6100, "CUS001", "启动参数缺失");
            }
            return;
        }else if (entity == null || null == entity.getSdkMsg() || null == startCallback){
            if (null != startCallback) {
                startCallback.startGameError(6100, "CUS001", "启动参数缺失");
            }
            return;
        }
        // sdkMsg must be JSON holding an "auth" string. That string is decrypted with a fixed key
        // and parsed as a query string into params. Any exception here, such as bad JSON, a
        // missing auth or a failed decrypt, is only printed, and the game start below still goes
        // ahead.
        try {
            final String sdkMsg = entity.getSdkMsg();
            JSONObject json = new JSONObject(sdkMsg);

            String auth = json.getString("auth");
            String decrypt = StringUtils2.decrypt(auth, "YOUR_AUTH_KEY_16");
            Map<String, String> params = WLUtils.parseQuery(decrypt);
            String l = params.get("l");
            // A non-empty "l" entry in the decrypted params replaces the report URL domain. This
            // takes effect only when a ModuleMarkerG provider is registered, and that provider is
            // cast to ReportUrlConfigImpl.
            if (!TextUtils.isEmpty(l)) {
                ModuleMarkerG provider = ServiceRegistry.get(ModuleMarkerG.class);
                if (provider != null){
                    ReportUrlConfigImpl reportURLConfig = (ReportUrlConfigImpl) provider;
                    reportURLConfig.updateReportUrlDomain(l);
                }else {
                    Log.e(GameService.TAG, "startGame WLCGUrlProtocol is null");
                }
            }
            // The decoded params and the connect type value are saved only when a StorageProvider
            // is registered. If getConnectType() returns null, the resulting exception falls into
            // the catch below and nothing is saved.
            StorageProvider storeProtocol = ServiceRegistry.get(StorageProvider.class);
            if (null != storeProtocol) {
                instance.saveGameParams(params, entity.getConnectType().getValue());

            } else {
                Log.w(GameService.STORE_TAG, "save userId StoreProtocol is null!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //页面具备生命周期时启动监听
        if (activity instanceof LifecycleOwner) {
            WorkScheduler scheduler = WorkScheduler.getInstance();
            instance.getApplication();
            Log.d(WorkScheduler.TAG, "startListener----");
            scheduler.startListener();
        }
        // The caller's listener is wrapped once, and the wrapper is what reaches the plugin or the
        // queued task. checkGameReady receives the raw startCallback instead.
        final WLCGListener callBack = new GameListenerWrapper(startCallback);
        // When the plugin is ready the game starts at once. Otherwise a StartGameTask is queued,
        // and the wrapped callback is tracked under the same "startGame" label.
        if (instance.checkGameReady(startCallback)) {
            instance.wlcgGame.startGame(activity, videoView, entity, callBack);
        } else {
            StartGameTask task = new StartGameTask(instance, "startGame", activity, videoView, entity, callBack);
            instance.taskQueue.enqueue(task); //插件为初始化时，加入排队
            //全局监听
            instance.taskQueue.trackCallback("startGame", callBack);
        }
        //插件生命周期更新
        IGameLife gameLife = instance.gameBridge.crashCatch;
        if (gameLife != null) {
            gameLife.callGameStart();
        }
        Log.i(LogGameLifecycle.TAG, "onGameStart");
        GameLifecycleListener lifecycleListener = ServiceRegistry.get(GameLifecycleListener.class);
        if (lifecycleListener != null) {
            lifecycleListener.onGameStart();
        }
    }

    /**
     * 以下设置SDK相关参数
     */
    /*设置插件是否自动更新*/
    public static void setPluginAutoUpdate(boolean isAutoUpdate) {
        // Only stores the flag on taskQueue. Nothing here checks readiness or triggers an update.
        GameService instance = GameService.getInstance();
        instance.taskQueue.autoUpdateEnabled = isAutoUpdate;
        Log.d(CrashCatchPlugin.TAG, "current plugin always can update!!!");
        Log.v(LogGameLifecycle.TAG, "setPluginAutoUpdate:" + isAutoUpdate);
    }

    /*是否允许初始化崩溃SDK*/
    public static void setCanInitCrashSDK(boolean isCanInitCrashSDK) {
        // Stores the flag on GameService.enabled. It takes effect only where that field is read.
        GameService instance = GameService.getInstance();
        instance.enabled = isCanInitCrashSDK;
    }

    /**
     * 关闭和释放资源
     */
    /*注销事件*/
    public static void unRegister() {
        // Has no effect before the plugin is ready, and it is not queued.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.unRegisterEvent();
        }
    }


    /**
     * 以下生命周期相关函数
     */
    public static void onPause() {
        // Runs in a fixed order: crash-catch hook, log, plugin onPause when ready, then the
        // registered lifecycle listener. A pause before the plugin is ready reaches only the hook
        // and the listener.
        GameService instance = GameService.getInstance();
        IGameLife gameLife = instance.gameBridge.crashCatch;
        if (gameLife != null) {
            gameLife.callGamePause();
        }
        Log.i(LogGameLifecycle.TAG, "onGamePause");
        if (instance.isGameReady()) {
            instance.wlcgGame.onPause();
        }
        GameLifecycleListener lifecycleListener = ServiceRegistry.get(GameLifecycleListener.class);
        if (lifecycleListener != null) {
            lifecycleListener.onGamePause();
        }
    }

    /**
     * Mirrors onPause with the resume hooks, in the same order. The plugin call is skipped, not
     * queued, when the plugin is not ready.
     */
    public static void onResume() {
        GameService instance = GameService.getInstance();
        IGameLife gameLife = instance.gameBridge.crashCatch;
        if (gameLife != null) {
            gameLife.callGameResume();
        }
        Log.i(LogGameLifecycle.TAG, "onGameResume");
        if (instance.isGameReady()) {
            instance.wlcgGame.onResume();
        }
        GameLifecycleListener lifecycleListener = ServiceRegistry.get(GameLifecycleListener.class);
        if (lifecycleListener != null) {
            lifecycleListener.onGameResume();
        }
    }

    /**
     * Dropped when the plugin is not ready.
     */
    public static void reStartGame() {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.reStartGame();
        }
    }

    /*退出游戏*/
    public static void exitGame() {
        // The no-argument form always asks for a forced exit.
        exitGame(true);
    }

    /**
     * Readiness is not checked here. GameService.onGameExit handles both the ready and not-ready
     * cases.
     */
    public static void exitGame(boolean isForceExit) {
        GameService instance = GameService.getInstance();
        instance.onGameExit(isForceExit);
    }

    /**
     * 发送数据相关接口
     */
    //发送二进制文件
    public static boolean sendFileToServer(String path, String key) {
        // Returns the plugin's own result when the plugin is ready. Otherwise it logs
        // "请在插件初始化完成后调用" (call after plugin init completes) and returns false without queueing the
        // file.
        GameService instance = GameService.getInstance();
        boolean result;
        if (instance.isGameReady()) {
            WLCGGame bridge = instance.wlcgGame;
            result = bridge.sendFileToServer(path, key);
        } else {
            Log.e(GameService.TAG, "请在插件初始化完成后调用");
            result = false;
        }
        return result;
    }

    /**
     * 自定义映射相关
     */
    public static void customOperatorForType(String type) {
        // The type string goes to the plugin unchanged, and the call is lost if the plugin is not
        // ready.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.customOperatorForType(type);
        }
    }
    //自定义触摸映射

    public static void onCustomTouchEvent(MotionEvent motionEvent) {
        // Touch events that arrive before the plugin is ready are discarded, not buffered.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.onCustomTouchEvent(motionEvent);
        }
    }

    //自定义鼠标映射
    public static void onCustomMouseEvent(int action, int x, int y, int button) {
        // action, x, y and button are passed through in the same order, and the call is dropped
        // before readiness.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.onCustomMouseEvent(action, x, y, button);
        }
    }

    /**
     * 各种配置项
     */
    //设置帧率
    public static void setFps(int fps) {
        // Not queued, so a frame rate set before the plugin is ready is lost and must be set again
        // later.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setFps(fps);
        }
    }

    //是否使用新的输入法
    public static void openNewInputMethod(boolean newKeyboard) {
        // Dropped before readiness, like setFps.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.openNewInputMethod(newKeyboard);
        }
    }

    /**
     * Queued before readiness. The label "openTouchForSurfaceView" identifies the task in
     * taskQueue.
     */
    public static void openTouchForSurfaceView(boolean isTouch) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.openTouchForSurfaceView(isTouch);
        } else {
            OpenTouchForSurfaceViewTask task = new OpenTouchForSurfaceViewTask(instance, "openTouchForSurfaceView", isTouch);
            instance.taskQueue.enqueue(task);
        }
    }

    /*开启重连*/
    public static void openAutoReconnectServer(boolean openReconnect, int timeOut, int reconnectCount) {
        // The three-argument form queues under "openAutoReconnectServer-params" and the
        // one-argument form under "openAutoReconnectServer". This keeps the two kinds of task
        // apart in the queue.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.openAutoReconnectServer(openReconnect, timeOut, reconnectCount);
        } else {
            OpenAutoReconnectServerWithLimitTask task = new OpenAutoReconnectServerWithLimitTask(instance, "openAutoReconnectServer-params", openReconnect, timeOut, reconnectCount);
            instance.taskQueue.enqueue(task);
        }
    }

    /**
     * Queues only the on/off flag when the plugin is not ready, with no timeout or count.
     */
    public static void openAutoReconnectServer(boolean openReconnect) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.openAutoReconnectServer(openReconnect);
        } else {
            OpenAutoReconnectServerTask task = new OpenAutoReconnectServerTask(instance, "openAutoReconnectServer", openReconnect);
            instance.taskQueue.enqueue(task);
        }
    }

    /**
     * Although deprecated, it still forwards or queues exactly like the other queued setters.
     */
    @Deprecated
    public static void openVerificationForLastGameData(boolean openVerification) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.openVerificationForLastGameData(openVerification);
        } else {
            OpenVerificationForLastGameTask task = new OpenVerificationForLastGameTask(instance, "openVerificationForLastGameData", openVerification);
            instance.taskQueue.enqueue(task);
        }
    }

    //设置sensor parameter
    public static void setCustomSensorParameter(double customSensorXParameter, double customSensorYParameter) {
        // Both sensor factors are forwarded together only when ready, and there is no queued
        // fallback.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setCustomSensorParameter(customSensorXParameter, customSensorYParameter);
        }
    }

    //设置返回的视频区域
    public static void setVideoArea(short top, short left, short width, short height) {
        // The four shorts keep their order of top, left, width and height, and the call is dropped
        // before readiness.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setVideoArea(top, left, width, height);
        }
    }

    /**
     * Dropped before readiness.
     */
    public static void setVideoScreen(int videoScreen) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setVideoScreen(videoScreen);
        }
    }

    //是否开启震动
    public static void openVibration(boolean openVibration) {
        // Dropped before readiness.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.openVibration(openVibration);
        }
    }

    //设置分辨率
    public static void setGameResolution(int width, int height) {
        // The width and height go through unchanged. A resolution set before readiness is not
        // kept.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setGameResolution(width, height);
        }
    }

    //开启传感器
    public static void openSensor(boolean openSensor) {
        // Queued before readiness under "openSensor".
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.openSensor(openSensor);
        } else {
            OpenSensorTask task = new OpenSensorTask(instance, "openSensor", openSensor);
            instance.taskQueue.enqueue(task);
        }
    }


    /**
     * Queued before readiness under "setUA".
     */
    public static void setUA(String ua) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setUA(ua);
        } else {
            SetUaTask task = new SetUaTask(instance, "setUA", ua);
            instance.taskQueue.enqueue(task);
        }
    }

    /**
     * Logger.debugEnabled changes at once whatever the plugin state, so local logging switches
     * immediately. The plugin side gets the flag now or through OpenDebugTask, which, like
     * InitSdkTask, is built with an extra numeric argument.
     */
    public static void openDebug(boolean openDebug) {
        GameService instance = GameService.getInstance();
        Logger.debugEnabled = openDebug;
        if (instance.isGameReady()) {
            instance.wlcgGame.openDebug(openDebug);
        } else {
            OpenDebugTask task = new OpenDebugTask(instance, "openDebug", 20, openDebug);
            instance.taskQueue.enqueue(task);
        }
    }

    /**
     * The left/right flag and both balance values are forwarded only when ready.
     */
    public static void switchAudioChannel(boolean isOpenLeft, int leftBalance, int rightBalance) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.switchAudioChannel(isOpenLeft, leftBalance, rightBalance);
        }
    }

    /*设置码率*/
    public static void setBitrate(int bitRate) {
        // Dropped before readiness. setBitrateRange, by contrast, is queued.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setBitrate(bitRate);
        }
    }

    /**
     * Returns the plugin's answer when ready, or an empty string otherwise, so an empty result can
     * also mean the plugin was not ready.
     */
    public static String setBitrateByLevel(int level) {
        GameService instance = GameService.getInstance();
        return instance.isGameReady() ? instance.wlcgGame.setBitrateByLevel(level) : "";
    }

    /**
     * Queued before readiness under "setCameraEncodeConfig".
     */
    public static void setCameraEncodeConfig(String cameraEncodeConfig) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setCameraEncodeConfig(cameraEncodeConfig);
        } else {
            SetCameraEncodeConfigTask task = new SetCameraEncodeConfigTask(instance, "setCameraEncodeConfig", cameraEncodeConfig);
            instance.taskQueue.enqueue(task);
        }
    }

    /**
     * The ready path also passes the application from GameService. The queued task gets only the
     * value and the service.
     */
    public static void setReceiveDateTime(int receiveDateTime) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setReceiveDateTime(instance.getApplication(), receiveDateTime);
        } else {
            SetReceiveDateTimeTask task = new SetReceiveDateTimeTask(instance, "setReceiveDateTime", receiveDateTime);
            instance.taskQueue.enqueue(task);
        }
    }

    /**
     * Dropped before readiness.
     */
    public static void setGamePadUserIndex(int playerIndex) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setGamePadUserIndex(playerIndex);
        }
    }

    /*设置音视频延时阈值*/
    public static void setAVLagThreshold(int alShreshold, int avShreshold) {
        // The audio and video thresholds keep their order in both the direct call and
        // LagThresholdTask.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setAVLagThreshold(alShreshold, avShreshold);
        } else {
            LagThresholdTask task = new LagThresholdTask(instance, "setAVLagThreshold", alShreshold, avShreshold);
            instance.taskQueue.enqueue(task);
        }
    }

    /*设置码率范围*/
    public static void setBitrateRange(int min, int max) {
        // min and max go through as given, and their order is not checked here. They are queued
        // before readiness.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setBitrateRange(min, max);
        } else {
            BitrateRangeTask task = new BitrateRangeTask(instance, "setBitrateRange", min, max);
            instance.taskQueue.enqueue(task);
        }
    }


    /**
     * Runs whatever the plugin state, because update checks go through taskQueue itself, with null
     * as the third argument.
     */
    public static void updatePlugin(WLUpdateBase config, WLPluginUpdateListener listener) {
        GameService instance = GameService.getInstance();
        instance.taskQueue.checkUpdate(config, listener, null);
        Log.i(LogGameLifecycle.TAG, "updatePlugin");
    }

    /**
     * The plugin version getters read taskQueue, so they answer even before the plugin is ready.
     */
    public static int getGamePluginSDKVersionCode() {
        PluginInfo taskQueue = GameService.getInstance().taskQueue;
        return taskQueue.getContainerVerCode();
    }

    /**
     * Reads the base version code from the same PluginInfo.
     */
    public static int getGamePluginSDKBaseVersionCode() {
        PluginInfo taskQueue = GameService.getInstance().taskQueue;
        return taskQueue.getBaseVersionCode();
    }

    /**
     * The "2" variant reads getContainerVerName2 from PluginInfo. getSDKVersion below reads the
     * GameService method of the same name.
     */
    public static String getGamePluginSDKVersion2() {
        PluginInfo taskQueue = GameService.getInstance().taskQueue;
        return taskQueue.getContainerVerName2();
    }

    /**
     * Reads the container version name from PluginInfo.
     */
    public static String getGamePluginSDKVersion() {
        PluginInfo taskQueue = GameService.getInstance().taskQueue;
        return taskQueue.getContainerVerName();
    }

    /**
     * Returns an empty string when the plugin is not ready.
     */
    public static String getExtData() {
        GameService instance = GameService.getInstance();
        return instance.isGameReady() ? instance.wlcgGame.getExtData() : "";
    }

    //白名单机型使用18，否则根据是否支持HEVC解码选择21或18
    public static int getMediaCodecType(){
        // -1 marks that no choice has been made yet. A device model found in the whitelist's H264
        // list gives 18, and any other case falls back to the HEVC decoder check.
        GameService instance = GameService.getInstance();
        int verCode = -1;
        DeviceWhiteEntity whiteEntity = instance.deviceWhite;
        if (whiteEntity != null) {
            // Models are compared in lower case and trimmed. For example, Build.MODEL " ABC-X1 "
            // and a whitelist entry "abc-x1" both become "abc-x1", match, and give 18. An empty or
            // missing list skips the loop.
            List<DeviceModeEntity> h264 = whiteEntity.getH264();
            if (!WLUtils.isNullOrEmpty(h264)) {
                String key = Build.MODEL.toLowerCase().trim();
                for (DeviceModeEntity deviceModeEntity : h264) {
                    String h264Key = deviceModeEntity.getM().toLowerCase().trim();
                    if (TextUtils.equals(key, h264Key)) {
                        verCode = 18;
                        break;
                    }
                }
            }
        }else{
            Logger.warn(GameService.TAG,"mDeviceWhiteEntity is empty,will use api check MediaCodecType!");
        }
        // Reached when there is no whitelist or no model match. A device with an HEVC decoder
        // gives 21, otherwise 18.
        if (verCode == -1){
            verCode = WLUtils.hasHevcDecoder() ? 21 : 18;
        }
        // The message reads like "getMediaCodecType=21". It is reported under 6418 right away when
        // ready, or through a queued ReportToPaasTask, while the value is still returned at once.
        String message = StringUtils2.concat("getMediaCodecType=", verCode);
        if(instance.isGameReady()){
            instance.wlcgGame.reportToPaasInPlugin(6418,message);
        }else {
            ReportToPaasTask task = new ReportToPaasTask(instance, "report_getMediaCodecType", 6418,message);
            instance.taskQueue.enqueue(task);
        }
        return verCode;
    }

    /**
     * Reads GameService's own version name, unlike the PluginInfo getters above.
     */
    public static String getSDKVersion() {
        return GameService.getInstance().getContainerVerName2();
    }
    /**
     * Reads GameService's own version code.
     */
    public static int getSDKVersionCode() {
        return GameService.getInstance().getContainerVerCode2();
    }

    /**
     * A null or empty value only logs a warning. Otherwise the value is saved under
     * "app_environment" through the registered StorageProvider, which is cast to StorageAccessor
     * to reach getStorage.
     */
    public static void setAppEnv(String envType) {
        GameService instance = GameService.getInstance();
        if (TextUtils.isEmpty(envType)) {
            Log.w(GameService.STORE_TAG, "appEnv is isEmpty!!!");
        } else {
            Logger.info(GameService.STORE_TAG, "will save appEnv");
            StorageProvider storeProtocol = ServiceRegistry.get(StorageProvider.class);
            if (storeProtocol != null) {
                Application application = instance.getApplication();
                ((StorageAccessor) storeProtocol).getStorage(application).save("app_environment", envType);
            } else {
                Log.w(GameService.STORE_TAG, "save AppEnv StoreProtocol is null!!!");
            }
        }
    }

    /**
     * Queued before readiness under "setOAID".
     */
    public static void setOAID(String oaid) {
        Log.i("ZQ", "GAMESDK WLCGCONFIG SETOAID = " + oaid);
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setOAID(oaid);
        } else {
            SetOaidTask task = new SetOaidTask(instance, "setOAID", oaid);
            instance.taskQueue.enqueue(task);
        }
    }

    //设置DeviceId
    public static void setAppDeviceId(String deviceId) {
        // Same storage flow as setAppEnv, under the key "app_device_id". A null or empty id saves
        // nothing.
        GameService instance = GameService.getInstance();
        if (TextUtils.isEmpty(deviceId)) {
            Log.w(GameService.STORE_TAG, "appDeviceId is isEmpty!!!");
        } else {
            Logger.info(GameService.STORE_TAG, "will save appDeviceId");
            StorageProvider storeProtocol = ServiceRegistry.get(StorageProvider.class);
            if (storeProtocol != null) {
                Application application = instance.getApplication();
                ((StorageAccessor) storeProtocol).getStorage(application).save("app_device_id", deviceId);
            } else {
                Log.w(GameService.STORE_TAG, "save appDeviceId StoreProtocol is null!!!");
            }
        }
    }

    /**
     * Same storage flow as setAppEnv, under the key "app_packagename". A null or empty name saves
     * nothing.
     */
    public static void setAppPackageName(String appPackageName) {
        GameService instance = GameService.getInstance();
        if (TextUtils.isEmpty(appPackageName)) {
            Log.w(GameService.STORE_TAG, "appPackageName is isEmpty!!!");
        } else {
            Logger.info(GameService.STORE_TAG, "will save appPackageName");
            StorageProvider storeProtocol = ServiceRegistry.get(StorageProvider.class);
            if (storeProtocol != null) {
                Application application = instance.getApplication();
                ((StorageAccessor) storeProtocol).getStorage(application).save("app_packagename", appPackageName);
            } else {
                Log.w(GameService.STORE_TAG, "save appPackageName StoreProtocol is null!!!");
            }
        }
    }

    /**
     * The message is dropped when the plugin is not ready.
     */
    public static void sendMSGToGame(String msg) {

        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.sendMSGToGame(msg);
        }
    }

    /**
     * Queued before readiness under "setDeviceType".
     */
    public static void setDeviceType(int deviceType) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setDeviceType(deviceType);
        } else {
            SetDeviceTypeTask task = new SetDeviceTypeTask(instance, "setDeviceType", deviceType);
            instance.taskQueue.enqueue(task);
        }
    }

    //插件未就绪时返回设备信息
    public static String getBizData() {
        // Before readiness it returns a device profile built from GameService's version name and
        // application field, instead of the plugin's data. Callers therefore always get a string.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            return instance.wlcgGame.getBizData();
        } else {
            Log.w(GameService.TAG, "call getBizData return getDeviceInfo!!!");
            String sdkVersion = instance.getContainerVerName2();
            Application application = instance.application;
            return WLUtils.buildDeviceProfile(sdkVersion, application);
        }
    }

    /**
     * Returns false when the plugin is not ready, the same answer as a real disconnect.
     */
    public static boolean isUDPConnected() {
        GameService instance = GameService.getInstance();
        return instance.isGameReady() ? instance.wlcgGame.isUDPConnected() : false;
    }

    /*重连*/
    public static void reconnectServer() {
        // Dropped before readiness.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.reconnectServer();
        }
    }

    /**
     * Dropped before readiness.
     */
    public static void keepAliveForGame() {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.keepAliveForGame();
        }
    }

    /**
     * PCM data sent before readiness is discarded.
     */
    public static void sendAudioPCMDataToGame(short[] pcmData) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.sendAudioPCMDataToGame(pcmData);
        }
    }

    /**
     * Returns an empty string when the plugin is not ready.
     */
    public static String getMessageForGame() {
        GameService instance = GameService.getInstance();
        return instance.isGameReady() ? instance.wlcgGame.getMessageForGame() : "";
    }

    /**
     * The length is logged before the readiness check, so a log line appears even when the data is
     * then dropped.
     */
    public static void sendDataToGame(byte[] dataBuffer, int messageLength) {
        GameService instance = GameService.getInstance();
        Log.d(GameService.TAG, "sendDataToGame length=" + messageLength);
        if (instance.isGameReady()) {
            instance.wlcgGame.sendDataToGame(dataBuffer, messageLength);
        }
    }

    /**
     * Dropped before readiness.
     */
    public static void sendStrToClipboard(String ClipboardStr) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.sendStrToClipboard(ClipboardStr);
        }
    }


    /**
     * Key events before readiness are discarded.
     */
    public static void defaultOnKeyUp(int keyCode, KeyEvent keyEvent) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.defaultOnKeyUp(keyCode, keyEvent);
        }
    }

    /**
     * Key events before readiness are discarded.
     */
    public static void defaultOnKeyDown(int keyCode, KeyEvent keyEvent) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.defaultOnKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * Generic motion events before readiness are discarded.
     */
    public static void defaultOnGenericMotionEvent(MotionEvent motionEvent) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.defaultOnGenericMotionEvent(motionEvent);
        }
    }

    /**
     * The key, buffer and length are forwarded together only when ready.
     */
    public static void sendDataToGameWithKey(String key, byte[] dataBuffer, int messageLength) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.sendDataToGameWithKey(key, dataBuffer, messageLength);
        }
    }

    /**
     * Each call made before readiness adds its own task, so a stream of frames adds one queued
     * task per frame.
     */
    public static void sendCameraEncodeStream(byte[] cameraData) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.sendCameraEncodeStream(cameraData);
        } else {
            SendCameraEncodeStreamTask task = new SendCameraEncodeStreamTask(instance, "sendCameraEncodeStream", cameraData);
            instance.taskQueue.enqueue(task);
        }
    }

    /**
     * The boolean travels as "true" or "false" through callGenericMethod, which owns any readiness
     * handling.
     */
    public static void openSuperResolution(boolean open) {
        GameService.getInstance().callGenericMethod(GenericMethodEnum.openSR, String.valueOf(open));
    }

    /**
     * The config string goes to callGenericMethod unchanged.
     */
    public static void initSuperResolution(String config) {
        GameService.getInstance().callGenericMethod(GenericMethodEnum.initSR, config);
    }

    public static void extraSetMethod(int methodType, int params, ResutCallBackListener listener) {

        GameService instance = GameService.getInstance();
        // Uses checkGameReady with the listener, not isGameReady, and never queues. The three
        // overloads differ only in the type of params.
        if (instance.checkGameReady(listener)) {
            instance.wlcgGame.extraSetMethod(methodType, params, listener);
        }
    }

    public static void extraSetMethod(int methodType, String params, ResutCallBackListener listener) {
        GameService instance = GameService.getInstance();
        if (instance.checkGameReady(listener)) {
            instance.wlcgGame.extraSetMethod(methodType, params, listener);
        }
    }

    public static void extraSetMethod(int methodType, boolean params, ResutCallBackListener listener) {
        GameService instance = GameService.getInstance();
        if (instance.checkGameReady(listener)) {
            instance.wlcgGame.extraSetMethod(methodType, params, listener);
        }
    }

    /**
     * Same readiness rule as extraSetMethod, with nothing queued.
     */
    public static void extraGetMethod(ResutCallBackListener listener) {
        GameService instance = GameService.getInstance();
        if (instance.checkGameReady(listener)) {
            instance.wlcgGame.extraGetMethod(listener);
        }
    }

    //设置光标模式
    public static void setCursorMode(int mode) {
        // Queued before readiness under "setCursorMode".
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setCursorMode(mode);
        } else {
            SetCursorModeTask task = new SetCursorModeTask(instance, "setCursorMode", mode);
            instance.taskQueue.enqueue(task);
        }
    }

    /**
     * connectType 1 selects UDP, and any other value selects TCP. For example, 0 or 2 both give
     * TCP.
     */
    @Deprecated
    public static void startGame(Activity activity, FrameLayout videoView, int connectType, String sdkMsg, WLCGListener startCallback) {
        Log.e(TAG, Deprecated_startGame);
        StartGameEntity param = new StartGameEntity();
        param.sdkMsg = sdkMsg;
        param.connectType = connectType == 1 ? ConnectTypeEnum.UDP : ConnectTypeEnum.TCP;
        startGame(activity, videoView, param, startCallback);
    }

    /**
     * connectType is left at whatever StartGameEntity sets by default.
     */
    @Deprecated
    public static void startGame(Activity activity, FrameLayout videoView, String sdkMsg,
                                 final WLCGListener startCallback) {
        Log.e(TAG, Deprecated_startGame);
        StartGameEntity param = new StartGameEntity();
        param.sdkMsg = sdkMsg;
        startGame(activity, videoView, param, startCallback);
    }

    // 通过onlineUserId连接
    @Deprecated
    public static void startGame(@NonNull Activity activity, @NonNull FrameLayout videoView, @NonNull String sdkMsg, @NonNull String onlineUserId,
                                 @NonNull WLCGListener startCallback) {
        // The @NonNull marks are not enforced at run time. A null still reaches the checks in the
        // main startGame.
        Log.e(TAG, Deprecated_startGame);
        StartGameEntity param = new StartGameEntity();
        param.sdkMsg = sdkMsg;
        param.onlineUserId = onlineUserId;
        startGame(activity, videoView, param, startCallback);
    }

    /**
     * Does nothing, not even calling the listener, when no ErrorStateMarker is registered. When
     * offline it reports the tracker's errorCode with "网络异常，请检查网络" (network error, check network).
     * Otherwise it posts {requestTime} to instanceId + "/sdk/test/api/get_config/" with
     * tracker.errorMessage as the token header.
     */
    public void getDefaultConfig(ResutCallBackListener listener) {
        GameService instance = GameService.getInstance();
        ErrorStateMarker errorTracker = ServiceRegistry.get(ErrorStateMarker.class);
        if (errorTracker != null) {
            Application application = instance.getApplication();
            String hostUrl = instance.instanceId;
            ErrorTracker tracker = (ErrorTracker) errorTracker;
            if (!WLUtils.isNetworkConnected(application)) {
                listener.error(tracker.errorCode, "网络异常，请检查网络");
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("requestTime", String.valueOf(tracker.currentTimeSeconds()));
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", tracker.errorMessage);
                HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest()
                        .postJsonWithHeaders(hostUrl + "/sdk/test/api/get_config/", map, headers, new ConfigCallback(listener));
            }
        }
    }

    /**
     * Posts without a token header. The body holds requestTime, deviceId from machineCode, code,
     * type from typeName, the Android release and osCategory "MB". Unlike the other requests, it
     * hands the tracker itself to its callback.
     */
    public void activationForCode(String code, String machineCode, String machineName, String typeName, ResutCallBackListener listener) {
        GameService instance = GameService.getInstance();
        ErrorStateMarker errorTracker = ServiceRegistry.get(ErrorStateMarker.class);
        if (errorTracker != null) {
            Application application = instance.getApplication();
            String hostUrl = instance.instanceId;
            ErrorTracker tracker = (ErrorTracker) errorTracker;
            if (!WLUtils.isNetworkConnected(application)) {
                listener.error(tracker.errorCode, "网络异常，请检查网络");
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("requestTime", String.valueOf(tracker.currentTimeSeconds()));
                map.put("deviceId", machineCode);
                map.put("code", code);
                map.put("type", typeName);
                map.put("os", Build.VERSION.RELEASE);
                map.put("osCategory", "MB");
                HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest()
                        .postJson(StringUtils2.concat(hostUrl, "/sdk/test/api/", "activation"), map, new ConfigTokenCallback(tracker, listener));
            }
        }
    }

    /**
     * Same flow as getDefaultConfig against "/sdk/test/api/instance_node/", with the result going
     * to GetConfigCallback.
     */
    public void getInstantAndNodes(ResutCallBackListener listener) {
        GameService instance = GameService.getInstance();
        ErrorStateMarker errorTracker = ServiceRegistry.get(ErrorStateMarker.class);
        if (errorTracker != null) {
            Application application = instance.getApplication();
            String hostUrl = instance.instanceId;
            ErrorTracker tracker = (ErrorTracker) errorTracker;
            if (!WLUtils.isNetworkConnected(application)) {
                listener.error(tracker.errorCode, "网络异常，请检查网络");
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("requestTime", String.valueOf(tracker.currentTimeSeconds()));
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", tracker.errorMessage);
                HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest()
                        .postJsonWithHeaders(hostUrl + "/sdk/test/api/instance_node/", map, headers, new GetConfigCallback(listener));
            }
        }
    }

    //获取游戏列表
    public void getGameListForNodeId(String nodeId, String token, ResutCallBackListener listener) {
        // Builds the URL as instanceId + "/sdk/test/api/" + "game_list/". The body keys are set
        // exactly as written below, next to requestTime and the token header.
        GameService instance = GameService.getInstance();
        ErrorStateMarker errorTracker = ServiceRegistry.get(ErrorStateMarker.class);
        if (errorTracker != null) {
            Application application = instance.getApplication();
            String hostUrl = instance.instanceId;
            ErrorTracker tracker = (ErrorTracker) errorTracker;
            if (!WLUtils.isNetworkConnected(application)) {
                listener.error(tracker.errorCode, "网络异常，请检查网络");
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("requestTime", String.valueOf(tracker.currentTimeSeconds()));
                map.put("instanceId", nodeId);
                map.put("nodeId", token);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", tracker.errorMessage);
                HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest()
                        .postJsonWithHeaders(StringUtils2.concat(hostUrl, "/sdk/test/api/", "game_list/"), map, headers, new GameListCallback(listener));
            }
        }
    }

    //获取最新版本
    public void getLastVersion(String typeName, ResutCallBackListener listener) {
        // typeName is sent as packName to ".../get_new_version", which has no trailing slash,
        // unlike get_config/ and game_list/.
        GameService instance = GameService.getInstance();
        ErrorStateMarker errorTracker = ServiceRegistry.get(ErrorStateMarker.class);
        if (errorTracker != null) {
            Application application = instance.getApplication();
            String hostUrl = instance.instanceId;
            ErrorTracker tracker = (ErrorTracker) errorTracker;
            if (!WLUtils.isNetworkConnected(application)) {
                listener.error(tracker.errorCode, "网络异常，请检查网络");
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("requestTime", String.valueOf(tracker.currentTimeSeconds()));
                map.put("packName", typeName);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", tracker.errorMessage);
                HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest()
                        .postJsonWithHeaders(StringUtils2.concat(hostUrl, "/sdk/test/api/", "get_new_version"), map, headers,
                        new LatestVersionCallback(listener));
            }
        }
    }

    //获取手柄布局配置
    public void getGamePadLayout(String gameId, ResutCallBackListener listener) {
        // concat here takes one segment, so the URL is instanceId + "/sdk/test/api/config". The
        // body carries requestTime and gameId.
        GameService instance = GameService.getInstance();
        ErrorStateMarker errorTracker = ServiceRegistry.get(ErrorStateMarker.class);
        if (errorTracker != null) {
            Application application = instance.getApplication();
            String hostUrl = instance.instanceId;
            ErrorTracker tracker = (ErrorTracker) errorTracker;
            if (!WLUtils.isNetworkConnected(application)) {
                listener.error(tracker.errorCode, "网络异常，请检查网络");
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("requestTime", String.valueOf(tracker.currentTimeSeconds()));
                map.put("gameId", gameId);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", tracker.errorMessage);
                HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest()
                        .postJsonWithHeaders(StringUtils2.concat(hostUrl, "/sdk/test/api/config"), map, headers, new GamePadLayoutCallback(listener));
            }
        }
    }

    /**
     * Uses the same keep-first rule for the application as init, but always overwrites instanceId.
     * Call it before the HTTP helpers, which build every URL from that value.
     */
    public void setHostUrl(Application application, String hostUrl) {
        GameService instance = GameService.getInstance();
        if (instance.application == null) {
            instance.application = application;
        }
        instance.instanceId = hostUrl;
    }

    /**
     * Sends the caller's map as is, with no requestTime or token header, as form params to
     * "/sdk/api/dispatch_slot". Note that this path has no "/test" segment.
     */
    public void startGameForParames(Map<String, String> mapParams, OnLoadResultListener listener1) {
        GameService instance = GameService.getInstance();
        ErrorStateMarker errorTracker = ServiceRegistry.get(ErrorStateMarker.class);
        if (errorTracker != null) {
            Application application = instance.getApplication();
            String hostUrl = instance.instanceId;
            ErrorTracker tracker = (ErrorTracker) errorTracker;
            if (!WLUtils.isNetworkConnected(application)) {
                listener1.onFailure(tracker.errorCode, "网络异常，请检查网络");
            } else {
                HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest()
                        .postParams(StringUtils2.concat(hostUrl, "/sdk/api/dispatch_slot"), mapParams, new LoadResultCallback(listener1));
            }
        }
    }

    /**
     * Same checks as startGameForParames, but posts the map as JSON to
     * "/foreign/demo/api/demo_dispatch_slot" and handles the reply with PluginInfoCallback.
     */
    public void startGameForPaasDemo(Map<String, String> mapParams, OnLoadResultListener listener1) {
        GameService instance = GameService.getInstance();
        ErrorStateMarker errorTracker = ServiceRegistry.get(ErrorStateMarker.class);
        if (errorTracker != null) {
            Application application = instance.getApplication();
            String hostUrl = instance.instanceId;
            ErrorTracker tracker = (ErrorTracker) errorTracker;
            if (!WLUtils.isNetworkConnected(application)) {
                listener1.onFailure(tracker.errorCode, "网络异常，请检查网络");
            } else {
                HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest()
                        .postJson(StringUtils2.concat(hostUrl, "/foreign/demo/api/demo_dispatch_slot"), mapParams, new PluginInfoCallback(listener1));
            }
        }
    }

    /**
     * Posts the map as form params to "/sdk/test/api/play_invite" and handles the reply with
     * PluginListCallback.
     */
    public void startGameForParames_onLine(Map<String, String> mapParams, OnLoadResultListener listener1) {
        GameService instance = GameService.getInstance();
        ErrorStateMarker errorTracker = ServiceRegistry.get(ErrorStateMarker.class);
        if (errorTracker != null) {
            Application application = instance.getApplication();
            String hostUrl = instance.instanceId;
            ErrorTracker tracker = (ErrorTracker) errorTracker;
            if (!WLUtils.isNetworkConnected(application)) {
                listener1.onFailure(tracker.errorCode, "网络异常，请检查网络");
            } else {
                HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest()
                        .postParams(StringUtils2.concat(hostUrl, "/sdk/test/api/play_invite"), mapParams, new PluginListCallback(listener1));
            }
        }
    }

    /**
     * Takes no value, so an empty string is passed as the argument.
     */
    public static void closeCloudIme() {
        GameService instance = GameService.getInstance();
        instance.callGenericMethod(GenericMethodEnum.closeCloudIme, "");
    }

    /**
     * The flag is passed as "true" or "false".
     */
    public static void sdkListenIme(boolean isOpen) {
        GameService instance = GameService.getInstance();
        instance.callGenericMethod(GenericMethodEnum.sdkListenIme, String.valueOf(isOpen));
    }

    //游戏屏幕适配
    public static void setGameScreenAdaptation(boolean openAdaptation) {
        // The flag is passed as "true" or "false".
        GameService instance = GameService.getInstance();
        instance.callGenericMethod(GenericMethodEnum.gameScreenAdaptation, String.valueOf(openAdaptation));
    }

    //设置发送文件的最大大小
    public static void setSendMaxFileSize(float max) {
        // The float is turned into text with String.valueOf, so 10f becomes "10.0".
        GameService instance = GameService.getInstance();
        instance.callGenericMethod(GenericMethodEnum.setSendMaxFileSize, String.valueOf(max));
    }

    /**
     * String.valueOf turns 0.5f into "0.5" before it is handed on.
     */
    public static void setCloudImeHeightRatio(float ratio) {
        GameService instance = GameService.getInstance();
        instance.callGenericMethod(GenericMethodEnum.setCloudImeHeightRatio, String.valueOf(ratio));
    }

    /**
     * The action id is sent as its decimal text, so 6 becomes "6".
     */
    public static void sendActionId2CloudIme(int actionId) {
        GameService instance = GameService.getInstance();
        instance.callGenericMethod(GenericMethodEnum.sendActionId2CloudIme, String.valueOf(actionId));
    }

    /**
     * GPS data sent before readiness is dropped.
     */
    public static void setGPSData(String gpsData) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setGPSData(gpsData);
        }
    }

    /**
     * The pad index, button code and state are forwarded only when ready.
     */
    public static void onGamePadButton(int padIndex, int buttonCode, int buttonState) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.onGamePadButton(padIndex, buttonCode, buttonState);
        }
    }

    /**
     * Forwards to the plugin's onMouseEvent, which has a different name, with all six values in
     * order.
     */
    public static void onMouseEventKeyCode(int keyCode, int button, float x, float y, float p, float q) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.onMouseEvent(keyCode, button, x, y, p, q);
        }
    }

    /**
     * Dropped before readiness.
     */
    public static void onKeyBoardEvent(int keyCode, int pos) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.onKeyBoardEvent(keyCode, pos);
        }
    }

    /**
     * The axis values are forwarded only when ready.
     */
    public static void onGamePadAxis(int controlID, int xOffset, int yOffset, int oZ) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.onGamePadAxis(controlID, xOffset, yOffset, oZ);
        }
    }

    /**
     * Dropped before readiness.
     */
    public static void setBitrateGear(int gear) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setBitrateGear(gear);
        }
    }

    //自动调节
    public static void autoBitrateAdjust(int state) {
        // Dropped before readiness.
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.autoBitrateAdjust(state);
        }
    }

    /**
     * Queued before readiness, and the task holds the activity and listener until it runs.
     */
    public static void checkHevcPlayPerformance(Activity activity, boolean isOriginal, CheckPlayPerformanceListener listener) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.checkHevcPlayPerformance(activity, isOriginal, listener);
        } else {
            CheckPlayPerformanceTask task = new CheckPlayPerformanceTask(instance, "checkHevcPlayPerformance", activity, isOriginal, listener);
            instance.taskQueue.enqueue(task);
        }
    }

    /**
     * Queues under "getOptimalNode" and tracks the raw callback under that label.
     */
    public static void getNode(final ResutCallBackListener callback) {
        GameService instance = GameService.getInstance();
        if (instance.checkGameReady(callback)) {
            instance.wlcgGame.getNode(callback);
        } else {
            GetNodeTask task = new GetNodeTask(instance, "getOptimalNode", callback);
            instance.taskQueue.enqueue(task); //插件为初始化时，加入排队
            //全局监听
            instance.taskQueue.trackCallback("getOptimalNode", callback);
        }
    }

    /**
     * The gameId overload uses its own label, "getOptimalNodeByGameId", for both the queued task
     * and the tracked callback.
     */
    public static void getNode(String gameId, final ResutCallBackListener callback) {
        GameService instance = GameService.getInstance();
        if (instance.checkGameReady(callback)) {
            instance.wlcgGame.getNode(gameId, callback);
        } else {
            GetNodeWithCallbackTask task = new GetNodeWithCallbackTask(instance, "getOptimalNodeByGameId", gameId, callback);
            instance.taskQueue.enqueue(task); //插件为初始化时，加入排队
            //全局监听
            instance.taskQueue.trackCallback("getOptimalNodeByGameId", callback);
        }
    }

    /**
     * Shares the "getOptimalNode" label with the no-argument overload, so tasks and tracked
     * callbacks from both overloads appear under one label.
     */
    public static void getNode(String nodeID, MeasureSpeedConfigEnum measureSpeedConfig, boolean autoJump, final ResutCallBackListener callback) {
        GameService instance = GameService.getInstance();
        if (instance.checkGameReady(callback)) {
            instance.wlcgGame.getNode(nodeID, measureSpeedConfig, autoJump, callback);
        } else {
            GetNodeMeasureTask task = new GetNodeMeasureTask(instance, "getOptimalNode", nodeID, measureSpeedConfig, autoJump, callback);
            instance.taskQueue.enqueue(task); //插件为初始化时，加入排队
            //全局监听
            instance.taskQueue.trackCallback("getOptimalNode", callback);
        }
    }

    /**
     * Not queued. When the plugin is not ready, only checkGameReady sees the callback.
     */
    public static void getBitrateConfig(final ResutCallBackListener callback) {
        GameService instance = GameService.getInstance();
        if (instance.checkGameReady(callback)) {
            instance.wlcgGame.getBitrateConfig(callback);
        }
    }

    /**
     * The callback is wrapped first, and the wrapper goes to checkGameReady, the plugin or the
     * task alike. crashCatch is typed IGetNode here and IGameLife in startGame, so its declared
     * type must satisfy both.
     */
    public static void getNodeList(final ResutCallBackListener callback) {
        GameService instance = GameService.getInstance();
        final ResultCallbackWrapper resultCallBack = new ResultCallbackWrapper(callback);
        IGetNode crashCatch = instance.gameBridge.crashCatch;
        if (crashCatch != null) {
            crashCatch.callGetNodeStart();
        }
        if (instance.checkGameReady(resultCallBack)) {
            instance.wlcgGame.getNodeList(resultCallBack);
        } else {
            GetNodeListTask task = new GetNodeListTask(instance, "getNodeList", resultCallBack);
            instance.taskQueue.enqueue(task); //插件为初始化时，加入排队
            //全局监听
            instance.taskQueue.trackCallback("getNodeList", resultCallBack);
        }
    }

    /**
     * Unlike the overload without gameId, this one neither wraps the callback nor fires
     * callGetNodeStart.
     */
    public static void getNodeList(String gameId, final ResutCallBackListener callback) {
        GameService instance = GameService.getInstance();
        if (instance.checkGameReady(callback)) {
            instance.wlcgGame.getNodeList(gameId, callback);
        } else {
            GetNodeListWithCallbackTask task = new GetNodeListWithCallbackTask(instance, "getNodeListByGameId", gameId, callback);
            instance.taskQueue.enqueue(task); //插件为初始化时，加入排队
            //全局监听
            instance.taskQueue.trackCallback("getNodeListByGameId", callback);
        }
    }

    /**
     * Dropped before readiness.
     */
    public static void setAudioChannelType(AudioChannelTypeEnum audioChannelType) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setAudioChannelType(audioChannelType);
        }
    }

    /**
     * Queued before readiness under "setDownloadWithPlay".
     */
    public static void setDownloadWithPlay(DownloadWithPlayListener listener) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.setDownloadWithPlay(listener);
        } else {
            SetDownloadWithPlayTask task = new SetDownloadWithPlayTask(instance, "setDownloadWithPlay", listener);
            instance.taskQueue.enqueue(task);
        }
    }

    /**
     * Data sent before readiness is dropped.
     */
    public static void sendHighFqDataToGame(String channel, byte[] dataBuffer, int messageLength) {
        GameService instance = GameService.getInstance();
        if (instance.isGameReady()) {
            instance.wlcgGame.sendHighFqDataToGame(channel, dataBuffer, messageLength);
        }
    }

    /**
     * Returns whatever application GameService holds, which is set by init or setHostUrl.
     */
    public Application getHostApplication(){
        GameService instance = GameService.getInstance();
        return instance.getApplication();
    }
}
