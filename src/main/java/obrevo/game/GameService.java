/*
 * Coordinates a game session for the whole process. Module implementations are registered in
 * ServiceRegistry when the class loads, and the singleton holds the host Application, the tenant
 * key and the game SDK handle. Calls made before the game is ready become prioritized tasks on the
 * shared PluginInfo queue, and values for the crash-catch bridge are queued on the bridge while
 * its catcher is absent. InnerIdleHandler performs deferred setup, including fetching the device
 * decode white list. saveGameParams stores launch parameters, and onGameExit clears queued work
 * before notifying the game and listeners.
 */
package obrevo.game;

import android.app.Application;
import android.content.IntentFilter;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.tencent.mmkv.MMKV;
import com.eldanex.bridge.IGameLife;
import com.eldanex.bridge.WLCGGame;
import com.eldanex.bridge.crashsdk.ICrashCatch;
import com.eldanex.bridge.entity.GenericMethodEnum;
import com.eldanex.gamesdk.entity.DeviceWhiteEntity;
import com.eldanex.gamesdk.utils.WLCGSdkSingleTest;
import com.eldanex.http.HttpRequestFactory;
import com.eldanex.storage.GsonUtils;
import com.eldanex.storage.StorageUtils;

import app.util.StringUtils2;

import cloudgame.sdk.receiver.GameReceiver;

import java.util.HashMap;
import java.util.Map;

import app.plugin.util.LogTag;
import app.log.Logger;
import app.network.ApiPaths;
import app.plugin.util.Md5Utils;
import app.plugin.util.WLUtils;

import app.bridge.task.SetPluginDecoderWhiteListTask;

import app.module.ErrorStateMarker;
import app.module.ModuleMarkerB;
import app.module.ModuleMarkerC;
import app.module.ModuleMarkerF;
import app.module.ModuleMarkerG;
import app.module.ModuleMarkerH;
import app.module.ModuleMarkerI;
import app.module.ModuleMarkerJ;
import app.module.ModuleMarkerK;
import app.module.ModuleMarkerL;
import app.module.PingConfigMarker;
import app.module.PluginInitializer;
import app.module.ServiceRegistry;
import app.module.StorageProvider;

import app.module.impl.DecodeWhiteListCallback;
import app.module.impl.ErrorTracker;
import app.module.impl.EventBroadcastImpl;
import app.module.impl.HttpServiceImpl;
import app.module.impl.PingConfig;
import app.module.impl.PluginUpdateChecker;
import app.module.impl.PluginUpdateReporter;
import app.module.impl.PluginVersionListRequest;
import app.module.impl.RemotePluginConfigProvider;
import app.module.impl.RemotePluginInfoRequest;
import app.module.impl.RemotePluginManager;
import app.module.impl.ReportUrlConfigImpl;
import app.module.impl.StorageAccessor;
import app.module.impl.UpdateActionProvider;

import app.fenlalia.CrashCatchPlugin;
import app.fenlalia.LogGameLifecycle;
import app.fenlalia.PluginInfo;
import app.fenlalia.RecordIdTask;
import app.fenlalia.StartGameTimeTask;
import app.fenlalia.UserIdTask;

import app.update.GameLifecycleListener;
import app.update.RetryCounter;

import app.work.WorkScheduler;

import plugin.listener.StateMarker;

import v.a.b.task.TaskRunnable;

public class GameService {

    public static final String STORE_TAG = LogTag.buildLogTag("store");
    public static final String TAG = LogTag.buildLogTag("GameService");
    //单例
    public GameService() {
        // Runs exactly once, when InstanceHolder initializes, and by then the static block below
        // has already filled ServiceRegistry.
        pluginManager = AgilePluginManager.instance();
        pluginManager.disableAutoUpdatePlugins();

        // taskQueue holds work deferred until the game is ready. callGenericMethod and the
        // white-list listener add to it, and onGameExit clears it.
        taskQueue = PluginInfo.getInstance();

        //桥插件
        gameBridge = CrashCatchPlugin.getInstance();

        eventReporter = LogGameLifecycle.getInstance();
    }

    //单例
    public static GameService getInstance() {
        // The holder class loads on the first call here. GameService is already initialized by
        // then, so the registrations exist before the constructor runs, and class-initialization
        // locking gives concurrent first callers one instance.
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static final GameService instance = new GameService();
    }

    /**
     * Plugins容器
     */
    public AgilePluginManager pluginManager;

    public AgilePlugin agilePlugin;

    /**
     * Must be stored before getApplication is used; saveGameParams and onGameExit reach it through
     * that getter, which throws while it is null.
     */
    public Application application;

    /**
     * InnerIdleHandler stops early when this is empty; saveGameParams reads a tenant key but does
     * not update this field.
     */
    public String tenantKey;

    public String instanceId;

    //游戏sdk代理接口类
    public WLCGGame wlcgGame;

    /** 游戏事件上报插件 */
    public LogGameLifecycle eventReporter;

    /**
     * Replaced with the parsed result on every white-list update, whether from the cache or the
     * network.
     */
    public DeviceWhiteEntity deviceWhite;

    public PluginInfo taskQueue;
    public boolean exiting = false;

    public boolean enabled = true;

    /** 桥插件 */
    public CrashCatchPlugin gameBridge;


    /**
     * Created and registered at most once, on the first idle run that passes the application and
     * tenant-key checks.
     */
    public GameReceiver receiver;

    public boolean isGameReady() {
        return checkGameReady(null);
    }

    /**
     * 检查游戏容器是否已初始化完成。
     */
    public final boolean checkGameReady(Object tag) {
        // Needs both the queue's readiness for the tag and a non-null SDK handle; isGameReady
        // passes a null tag.
        return taskQueue.isReady(tag) && wlcgGame != null;
    }

    /**
     * 向游戏传递数据
     *
     * @param code    数据类型
     * @param msgJson 数据
     */
    public void callGenericMethod(final GenericMethodEnum code, final String msgJson) {
        if (isGameReady()) {
            wlcgGame.genericMethod(code, msgJson);
        } else {
            // 第一个枚举值优先级更高
            int priority = code.ordinal() != 0 ? 10 : 29;
            TaskRunnable task = new TaskRunnable(code.name(), priority) {
                @Override
                public void execute() {
                    // wlcgGame is read when the task executes, not when it is queued, so a handle
                    // set in between is the one used.
                    wlcgGame.genericMethod(code, msgJson);
                }
            };
            taskQueue.enqueue(task);
        }
    }

    /**
     * 用于获取容器SDK的版本名称。
     */
    public String getContainerVerName2() {
        String versionCode = "";
        // Returns an empty string when no ModuleMarkerL is registered. The cast expects the
        // RemotePluginConfigProvider from the static block, and any other class under that key
        // would throw ClassCastException.
        ModuleMarkerL pluginInfoProtocol = ServiceRegistry.get(ModuleMarkerL.class);
        if (pluginInfoProtocol != null) {
            versionCode = ((RemotePluginConfigProvider) pluginInfoProtocol).getPluginConfig().getContainerVerName();
        }
        Log.v(TAG, "containerSDKVersionName:" + versionCode);
        return versionCode;
    }

    /**
     * 用于获取容器SDK的版本号。
     */
    public int getContainerVerCode2() {
        int versionCode = -1;
        ModuleMarkerL pluginInfoProtocol = ServiceRegistry.get(ModuleMarkerL.class);
        if (pluginInfoProtocol != null) {
            versionCode = ((RemotePluginConfigProvider) pluginInfoProtocol).getPluginConfig().getContainerVerCode();
        }
        Log.v(TAG, "containerSDKVersionCode:" + versionCode);
        return versionCode;
    }

    //getter
    public Application getApplication() {
        // Throws instead of returning null, so callers fail right here if the application was
        // never stored.
        if (application == null) {
            throw new IllegalArgumentException("need call method [init()] first!");
        }
        return application;
    }

    public String getTenantKey() {
        // Never returns null; an unset key reads as an empty string.
        return null != tenantKey ? tenantKey : "";
    }

    /**
     * Deferred setup for a message queue's idle callback. Returning false from queueIdle removes
     * the handler from that queue, so each registration runs it at most once, including on the
     * early exits.
     */
    public class InnerIdleHandler implements MessageQueue.IdleHandler {
        @Override
        public boolean queueIdle() {
            Log.d(TAG, "InnerIdleHandler run");
            if(application == null){
                Log.e(TAG,"queueIdle: mHostApplication is null!!!");
                return false;
            }
            // 检查租户key
            if (TextUtils.isEmpty(tenantKey)) {
                Log.e(TAG, "queueIdle: mTenantKey is empty!!!");
                return false;
            }

            // MMKV is initialized here, ahead of every storage read and write that follows.
            MMKV.initialize(application);

            if (!TextUtils.isEmpty(instanceId)) {
                ModuleMarkerG urlProtocol = ServiceRegistry.get(ModuleMarkerG.class);
                if (urlProtocol != null) {
                    ((ReportUrlConfigImpl) urlProtocol).updateReportUrlDomain(ApiPaths.host("https://collector.game.example"));
                } else {
                    Log.e(TAG, "init WLCGUrlProtocol is null");
                }
            }

            // The null check stops later idle runs from registering a second receiver for the same
            // action.
            if (receiver == null) {
                receiver = new GameReceiver();
                IntentFilter filter = new IntentFilter("receiver_action");
                LocalBroadcastManager.getInstance(getApplication()).registerReceiver(receiver, filter);
            }

            // The tenant key is persisted only when a StorageProvider is registered; otherwise a
            // warning is all that happens.
            StorageProvider storageProvider = ServiceRegistry.get(StorageProvider.class);
            if (storageProvider != null) {
                ((StorageAccessor) storageProvider).save2(application, "tenantKey", tenantKey);
            } else {
                Log.w(STORE_TAG, "save tenantKey StoreProtocol is null!!!");
            }

            PingConfigMarker pingConfigProtocol = ServiceRegistry.get(PingConfigMarker.class);
            if (pingConfigProtocol != null) {
                // These are captured into locals because key may be swapped for a test key below
                // without touching the tenantKey field.
                Application app = application;
                String key = tenantKey;
                //设备白名单监听
                class WhiteListListener implements StateMarker {

                    @Override
                    public void updateWhiteList(String decodeWhiteListStr) {
                        try {
                            // deviceWhite is replaced before the emptiness check, so an empty
                            // string still overwrites it.
                            deviceWhite = GsonUtils.parseObject(decodeWhiteListStr, DeviceWhiteEntity.class);
                            if (!TextUtils.isEmpty(decodeWhiteListStr)) {
                                WLCGGame game = wlcgGame;
                                // A live game gets the list at once. Without one, the list is
                                // queued on taskQueue at priority 29, the same priority
                                // callGenericMethod gives its first enum constant.
                                if (game != null) {
                                    game.setPluginDecoderWhiteList(decodeWhiteListStr);
                                } else {
                                    SetPluginDecoderWhiteListTask task = new SetPluginDecoderWhiteListTask(GameService.this, "setPluginDecoderWhiteList", 29, decodeWhiteListStr);
                                    taskQueue.enqueue(task);
                                }
                            } else {
                                Log.e(TAG, "setPluginDecoderWhiteList decoderWhiteListStr is empty");
                            }
                        } catch (Exception e) {
                            // Parse and delivery failures are logged and do not propagate to the
                            // caller.
                            Log.e(TAG, WLUtils.getStackTrace(e));
                        }
                    }

                }

                WhiteListListener listener = new WhiteListListener();
                PingConfig pingConfig = (PingConfig) pingConfigProtocol;
                Logger.info(pingConfig.logTag, "start requestDeviceDecodeWhiteList!");
                if (app == null) {
                    Log.e(pingConfig.logTag, "Application is null!!");
                } else if (TextUtils.isEmpty(key)) {
                    Log.e(pingConfig.logTag, "tenantKey is empty!!");
                } else {
                    // The listener and a RetryCounter of 1 are set on the shared PingConfig before
                    // the request is made. DecodeWhiteListCallback later receives this same
                    // pingConfig object.
                    pingConfig.settings = listener;
                    pingConfig.retryCounter = new RetryCounter(1);
                    StorageProvider store = ServiceRegistry.get(StorageProvider.class);
                    if (store != null) {
                        // A non-empty list cached under device_decode_white_list is applied before
                        // the network request; an empty cache is skipped.
                        String cached = ((StorageAccessor) store).getStorage(app).getString("device_decode_white_list", "");
                        if (!TextUtils.isEmpty(cached)) {
                            ((WhiteListListener) pingConfig.settings).updateWhiteList(cached);
                            Logger.debug(pingConfig.logTag, "get cached device decode white list success");
                        }
                    } else {
                        Log.w(pingConfig.logTag, "WLCGStoreProtocol is null");
                    }
                    ModuleMarkerG urlConfigProtocol = ServiceRegistry.get(ModuleMarkerG.class);
                    if (urlConfigProtocol != null) {
                        // A configured test tenant key replaces key for the URL hash only. The
                        // tenantKey field and the value saved earlier keep the real key.
                        String testTenantKey = WLCGSdkSingleTest.getInstance().getTestTenantKey();
                        if (!TextUtils.isEmpty(testTenantKey)) {
                            Log.w(pingConfig.logTag, "\u4f7f\u7528WLCGSdkSingleTest\u914d\u7f6e\u7684testTenantKey:" + testTenantKey);
                            key = testTenantKey;
                        }
                        // Both URLs take the form host, sdkwhite/, keyHash, .html, then ?ts= and
                        // the current time in milliseconds, so each request URL differs from the
                        // last.
                        String keyHash = StorageUtils.md5(key, "Android");
                        ReportUrlConfigImpl urlConfig = (ReportUrlConfigImpl) urlConfigProtocol;
                        String url = StringUtils2.append(StringUtils2.concat(ApiPaths.host("https://settings.game.example/sdkwhite/"), keyHash, ".html"), "?ts=")
                                .append(System.currentTimeMillis()).toString();
                        if (WLCGSdkSingleTest.getInstance().isOpenImportantLog()) {
                            Log.d(urlConfig.tag, "getSdkWitheUrl: " + url);
                        }
                        // The primary URL goes into pingUrl and the alternate into pingHost. Only
                        // pingUrl is requested here, but the callback gets pingConfig, which holds
                        // both.
                        pingConfig.pingUrl = url;
                        String backupUrl = StringUtils2.append(StringUtils2.concat(ApiPaths.host("https://settings-alt.game.example/sdkwhite/"), keyHash, ".html"),
                                "?ts=").append(System.currentTimeMillis()).toString();
                        if (WLCGSdkSingleTest.getInstance().isOpenImportantLog()) {
                            Log.d(urlConfig.tag, "getSdkWitheUrlBack: " + backupUrl);
                        }
                        pingConfig.pingHost = backupUrl;
                        String requestUrl = pingConfig.pingUrl;
                        // The request uses the default timeout, and its outcome is handled by
                        // DecodeWhiteListCallback after this method returns.
                        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().get(requestUrl, new DecodeWhiteListCallback(pingConfig, app));
                    } else {
                        Log.e(pingConfig.logTag, "WLCGUrlProtocol is null");
                    }
                }
            } else {
                Log.w(TAG, "when init found WLCGPingConfigProtocol is null!!!");
            }
            Log.d(TAG, "InnerIdleHandler end");
            return false;
        }
    }

    /**
     * Reads launch parameters from the short keys r, t, i, n, u, d, mr, gi, c and h, and saves
     * them under long names. A missing key yields null in the saved map. Any failure, including
     * getApplication throwing before init, is printed and swallowed.
     */
    public final void saveGameParams(Map<String, String> map, int connectType) {
        try {
            String recordId = map.get("r");
            // These locals shadow the tenantKey and instanceId fields, which stay unchanged.
            String tenantKey = map.get("t");
            String instanceId = map.get("i");
            String nodeId = map.get("n");
            String userId = map.get("u");
            String uuid = map.get("d");
            String server_location = map.get("mr");
            String gsId = map.get("gi");
            String codecType = map.get("c");
            String hostSendUrl = map.get("h");


            CrashCatchPlugin startTimeBridge = gameBridge;
            // Start time, record id and user id each go straight to crashCatch when it exists;
            // otherwise a pending task on the bridge carries the value.
            long currentTimeMillis = System.currentTimeMillis();
            ICrashCatch startTimeCatch = startTimeBridge.crashCatch;
            if (startTimeCatch != null) {
                startTimeCatch.setStartGameTime(currentTimeMillis);
            } else {
                startTimeBridge.addPendingTask(new StartGameTimeTask(startTimeBridge, "setStartGameTime", currentTimeMillis));
            }
            CrashCatchPlugin recordIdBridge = gameBridge;
            ICrashCatch recordIdCatch = recordIdBridge.crashCatch;
            if (recordIdCatch != null) {
                recordIdCatch.setRecordId(recordId);
            } else {
                recordIdBridge.addPendingTask(new RecordIdTask(recordIdBridge, "setRecordId", recordId));
            }
            CrashCatchPlugin userIdBridge = gameBridge;
            ICrashCatch userIdCatch = userIdBridge.crashCatch;
            if (userIdCatch != null) {
                userIdCatch.setUserId(userId);
            } else {
                userIdBridge.addPendingTask(new UserIdTask(userIdBridge, "setUserId", userId));
            }
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("recordId",recordId);
            dataMap.put("tenantKey",tenantKey);
            dataMap.put("instanceId",instanceId);
            dataMap.put("nodeId",nodeId);
            dataMap.put("userId",userId);
            dataMap.put("uuid",uuid);
            dataMap.put("server_location",server_location);
            dataMap.put("gsId",gsId);
            dataMap.put("connectType",connectType);
            dataMap.put("codecType",codecType);
            dataMap.put("hostSendUrl",hostSendUrl);
            //保存数据
            StorageProvider storageProvider = ServiceRegistry.get(StorageProvider.class);
            // When no StorageProvider is registered, nothing is saved and nothing is logged.
            if (storageProvider != null) {
                ((StorageAccessor) storageProvider).getStorage(getApplication()).save(dataMap);
                Log.d(TAG, "saveGameParams success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {

        // Runs once during class initialization, after STORE_TAG and TAG are set and before any
        // instance exists. Casts elsewhere in this class, such as StorageProvider to
        // StorageAccessor or PingConfigMarker to PingConfig, assume these exact implementations.
        ServiceRegistry.register(ModuleMarkerB.class, new EventBroadcastImpl());
        ServiceRegistry.register(ModuleMarkerF.class, new HttpServiceImpl());
        ServiceRegistry.register(ModuleMarkerC.class, new PluginUpdateChecker());
        ServiceRegistry.register(ModuleMarkerJ.class, new PluginUpdateReporter());
        ServiceRegistry.register(StorageProvider.class, new StorageAccessor());
        ServiceRegistry.register(ErrorStateMarker.class, new ErrorTracker());
        ServiceRegistry.register(PluginInitializer.class, new PluginVersionListRequest());
        ServiceRegistry.register(ModuleMarkerH.class,new UpdateActionProvider());
        ServiceRegistry.register(ModuleMarkerG.class,new ReportUrlConfigImpl());
        ServiceRegistry.register(ModuleMarkerI.class,new RemotePluginManager());
        ServiceRegistry.register(ModuleMarkerK.class,new RemotePluginInfoRequest());
        ServiceRegistry.register(PingConfigMarker.class,new PingConfig());
        ServiceRegistry.register(ModuleMarkerL.class,new RemotePluginConfigProvider());
    }

    /**
     * The deferred tasks and pending listeners are cleared first. Then the bridge, the game and
     * any GameLifecycleListener are told, and the WorkScheduler tag sets are emptied last.
     */
    public void onGameExit(boolean isQuitApp) {
        //清空任务队列
        taskQueue.delayTasks.clear();
        taskQueue.pendingListeners.clear();
        // The bridge is told even when the game is not ready, but exitGame runs only when
        // isGameReady holds.
        IGameLife gameLife = gameBridge.crashCatch;
        if (gameLife != null) {
            gameLife.callGameExit(isQuitApp);
        }
        //游戏日志统计
        Log.i(LogGameLifecycle.TAG, "onGameExit:" + isQuitApp);
        if (isGameReady()) {
            wlcgGame.exitGame(isQuitApp);
        }
        //退出游戏
        GameLifecycleListener listener = ServiceRegistry.get(GameLifecycleListener.class);
        // The static block registers no GameLifecycleListener, so this call runs only when one has
        // been registered by other means.
        if (listener != null) {
            listener.onGameExit(isQuitApp);
        }

        //停止workManager监听
        WorkScheduler scheduler = WorkScheduler.getInstance();
        // If the application was never stored, getApplication throws here, after the exit calls
        // above have run, and the WorkScheduler tags are left as they were.
        Application app = getApplication();
        Log.d(WorkScheduler.TAG, "stopListener----");
        WorkManager.getInstance(app);
        scheduler.enqueuedTags.clear();
        scheduler.pendingTags.clear();


	}
}
