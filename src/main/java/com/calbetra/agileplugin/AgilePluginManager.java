/*
 * Keeps a process-wide registry of plugins keyed by name and drives their install, update,
 * listener and cleanup work. Installs that arrive before the plugin infos load are held in
 * mWaitPlugins and replayed by registerPlugin. Otherwise installPlugin queues the work on
 * TaskQueue under the plugin's name, installs only from states 11, 14 or 15, and passes the result
 * to the init listeners stored for that name. Unless the plugin ends suspended or auto-update is
 * disabled, the install result starts an UpdateTask, which reschedules itself on the background
 * handler and reports to the update listeners. initPluginInfo is the setup call that sets the host
 * application, the class loader and the dynamic proxy registry.
 */
package com.calbetra.agileplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import v.c.plugin.PluginInitCallback;
import v.c.plugin.ViewFinder;
import v.c.plugin.base.PluginMarker;
import v.c.plugin.download.HttpDownloader;
import app.dynamic.DynamicMappingTable;
import app.dynamic.DynamicProxyHelper;
import app.dynamic.DynamicProxyManager;
import app.dynamic.PluginUtils;
import plugin.event.Event;
import plugin.event.EventBus;
import plugin.event.EventListener2;
import v.c.plugin.storage.PathManager;
import plugin.task.TaskExecutor;
import plugin.task.TaskQueue;
import app.plugin.update.CheckResultListener;
import app.plugin.update.PluginProcessUtils;
import plugin.upgrade.UpdateListener;
import app.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import exception.coded.CodedException;
import install.steps.InstallStep;

/**
 * 插件管理类
 */
public class AgilePluginManager {

    /**
     * Created lazily by instance(); volatile so the double-checked locking there hands other
     * threads a fully constructed manager.
     */
    public static volatile AgilePluginManager instance;

    /**
     * Interval constants in milliseconds: 1,800,000, 3,600,000 and 7,200,000.
     */
    public final static int HALF_HOUR = 1800 * 1000;
    public final static int ONE_HOUR = 3600 * 1000;
    public final static int TWO_HOUR = 2 * ONE_HOUR;

    /**
     * Set once by initPluginInfo together with mHostApplication, and null when the one-argument
     * initPluginInfo is used; both are passed to each AgilePlugin that registerPlugin creates.
     */
    public ClassLoader mHostClassLoader;
    public Application mHostApplication;
    public ViewFinder mLoadingViewProvider;

    /**
     * Base delay of the update loop. With the default 7,200,000 ms, a finished check repeats after
     * two hours and a failed one (resultCode -1) after 3,600,000 ms; it is also the wait once five
     * network rechecks are used up.
     */
    public int mUpdateDelayTime = TWO_HOUR;
    /**
     * Read together with mDisableAutoUpdatePlugins only after an install result; explicit
     * updatePlugin and updatePlugins calls check neither.
     */
    public boolean mDisableAutoUpdateAllPlugins = false;

    /**
     * Holds code -300 when loading the plugin infos in addPluginInfo threw; initialization still
     * counts as done after that.
     */
    public CodedException mInitPluginException = null;
    /**
     * Set after the first plugin-info load whether or not it succeeded; from then on install by
     * name no longer queues unknown plugins but fails them at once.
     */
    public boolean mHasInitPluginInfo = false;
    /**
     * Install request captured by install(String, ...) before plugin infos exist; registerPlugin
     * replays it through installPlugin once its name is registered.
     */
    public static class PendingInstall {
        public String pluginName;
        public InstallStep installType;
        public PluginInitCallback initListener;
        public UpdateListener updateListener;
        public PendingInstall(String pluginName,
                              InstallStep installType,
                              PluginInitCallback initListener,
                              UpdateListener updateListener) {
            this.pluginName = pluginName;
            this.initListener = initListener;
            this.updateListener = updateListener;
            this.installType = installType;
        }

        /**
         * Two pending requests are equal when their plugin names match, with null matching only
         * null; step and listeners are ignored.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }

            if (!(other instanceof PendingInstall)) {
                return false;
            }
            PendingInstall cmp = (PendingInstall)other;
            return (null == pluginName ? null == cmp.pluginName : pluginName.equals(cmp.pluginName));
        }
    }
    /**
     * Guarded by the mPluginList lock: it is added to in install and drained in registerPlugin,
     * both inside synchronized (mPluginList).
     */
    public final List<PendingInstall> mWaitPlugins = new ArrayList<>();
    /**
     * Bound to the AgilePluginHandler thread's looper; update retries and network rechecks are
     * posted here, so every UpdateTask run after the first happens on this thread.
     */
    public Handler mHandler;

    /**
     * Last list passed to registerPlugin; install(PluginInfo, ...) replaces it with a one-element
     * list.
     */
    public List<PluginInfo> mPluginInfoList;
    /**
     * Init callbacks per plugin name. Entries stay after they are notified, so each later install
     * result for that name reaches them again until removePluginInitListener drops them.
     */
    public ConcurrentHashMap<String, ArrayList<PluginInitCallback>> mPluginInitListeners = new ConcurrentHashMap<>();
    /**
     * Update callbacks per plugin name. Compound reads and writes lock on the map itself, and
     * every entry is cast to CheckResultListener when notified, so registered listeners must
     * implement it.
     */
    public final ConcurrentHashMap<String, ArrayList<UpdateListener>> mPluginUpdateListeners = new ConcurrentHashMap<>();

    /**
     * Name-to-plugin registry. Entries are added only in registerPlugin and never removed in this
     * class, and writes happen under synchronized (mPluginList).
     */
    public final HashMap<String, AgilePlugin> mPluginList = new HashMap<>();

    /**
     * Last failing result per plugin name: put for any install outcome other than states 12 and
     * 14, and removed on state 12.
     */
    public HashMap<String, PluginInstallResult> mInstallFailPluginMaps = new HashMap<>();
    /**
     * Update results with resultCode 1 and needRestart set; the UpdateTask that produced one is
     * not rescheduled.
     */
    public ArrayList<PluginUpdateInfo> mUpdatePluginList = new ArrayList<>();
    public HashSet<String> mDisableAutoUpdatePlugins = new HashSet<>();

    /**
     * 获取插件管理类对象
     */
    public static AgilePluginManager instance() {
        // The unsynchronized read serves the common case; the second check inside the lock stops
        // two racing threads from each building a manager.
        if (instance == null) {
            synchronized (AgilePluginManager.class) {
                if (instance == null) {
                    instance = new AgilePluginManager();
                }
            }
        }
        return instance;
    }

    public AgilePluginManager() {
        // Each manager starts its own background thread, and the handler on its looper runs the
        // delayed update work one task at a time.
        HandlerThread handlerThread = new HandlerThread("AgilePluginHandler");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Unknown names fail at once. Known names are queued on TaskQueue with the plugin name as key,
     * the same key the listener add and remove tasks use.
     */
    private void installPlugin(final String pluginName, final InstallStep installStep, final PluginInitCallback initCallback, final UpdateListener updateListener) {
        AgilePlugin plugin = mPluginList.get(pluginName);
        if (null == plugin) {
            Log.e(PluginUtils.logTag(pluginName), "install plugin fail, can not find the plugin.");
            InstallStep brokenState = InstallStep.INSTALL_NOP;
            StringBuilder brokenReason = new StringBuilder();
            new CodedException(-301, mInitPluginException);
            if (brokenState.compareTo(InstallStep.INSTALL_NOP) > 0) {
                long currentTime = System.currentTimeMillis();
                brokenReason.append("[").append("INSTALL_NOP").append(":").append(currentTime).append("ms]");
            }
            if (null != initCallback) {
                // The failure result is fresh: errorCode 0, state INSTALL_NOP and no exception.
                initCallback.onInitFailure(new PluginInstallResult(pluginName));
            }
            EventBus.dispatch(Event.create());
            return;
        }
        plugin.getInstallResult();
        EventBus.dispatch(Event.create());
        final AgilePlugin finalPlugin = plugin;
        TaskQueue.enqueue(pluginName, new Runnable() {
            @Override
            public void run() {
                // Registering with syncDegrade false means a plugin already in state 15 gets its
                // callback stored rather than failed at once, so the retry below reports to it; a
                // plugin in state 12 gets onInitSuccess here and is not reinstalled.
                addPluginInitListener(plugin.getPluginName(), initCallback, false);
                addPluginUpdateListener(plugin.getPluginName(), updateListener);
                // 仅在未安装(11)、挂起(14)或失败(15)时安装
                if (finalPlugin.getInstallState() == 14
                        || finalPlugin.getInstallState() == 15
                        || finalPlugin.getInstallState() == 11) {
                    // The branch is chosen from the plugin's state after the attempt: 12 for
                    // success, 14 for suspend, anything else for failure.
                    finalPlugin.install(installStep, new AgilePlugin.InstallListener() {
                        @Override
                        public void onInstallResult(PluginInstallResult result) {
                            try {
                                int state = finalPlugin.getInstallState();
                                if (state == 12) {
                                    Log.d(PluginUtils.logTag(pluginName), "install plugin success, version: " + finalPlugin.getVersionCode() + ", init time: " + result.getSummary());
                                    // A success clears any earlier failure record, so
                                    // hasInstallFail turns false once every failed plugin has
                                    // installed.
                                    mInstallFailPluginMaps.remove(pluginName);
                                    if (mPluginInitListeners.containsKey(pluginName)) {
                                        ArrayList<PluginInitCallback> listeners = mPluginInitListeners.get(pluginName);
                                        if (null != listeners) {
                                            for (PluginInitCallback cb : listeners) {
                                                cb.onInitSuccess(result);
                                            }
                                        }
                                    }
                                    // An event is dispatched on success and on failure but not on
                                    // suspend.
                                    EventBus.dispatch(Event.create());
                                } else if (state == 14) {
                                    if (mPluginInitListeners.containsKey(pluginName)) {
                                        ArrayList<PluginInitCallback> listeners = mPluginInitListeners.get(pluginName);
                                        if (null != listeners) {
                                            for (PluginInitCallback cb : listeners) {
                                                cb.onInitSuspend(result);
                                            }
                                        }
                                    }
                                } else {
                                    mInstallFailPluginMaps.put(pluginName, result);
                                    Log.e(PluginUtils.logTag(pluginName), "install plugin fail, error code: " + result.errorCode, result.exception);
                                    if (mPluginInitListeners.containsKey(pluginName)) {
                                        ArrayList<PluginInitCallback> listeners = mPluginInitListeners.get(pluginName);
                                        if (null != listeners) {
                                            for (PluginInitCallback cb : listeners) {
                                                cb.onInitFailure(result);
                                            }
                                        }
                                    }
                                    EventBus.dispatch(Event.create());
                                }
                                // Suspended plugins start no update loop. Every other outcome,
                                // failures included, starts one unless auto-update is disabled
                                // globally or for this name; each call builds a new UpdateTask, so
                                // repeated failing installs of one name each start their own loop.
                                if (state != 14) {
                                    if (!mDisableAutoUpdateAllPlugins && !mDisableAutoUpdatePlugins.contains(pluginName)) {
                                        updatePlugin(finalPlugin);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * One update loop for one plugin: each run calls plugin.update(), reschedules itself on
     * mHandler according to the result and reports to the update listeners; retryCount counts only
     * the short network rechecks in scheduleUpdate.
     */
    public class UpdateTask implements Runnable {
        public AgilePlugin plugin;
        public int retryCount = 0;
        public UpdateTask(AgilePlugin plugin) {
            this.plugin = plugin;
        }
        @Override
        public void run() {
            PluginUpdateInfo updateInfo = plugin.update();

            String pluginNameT = updateInfo.pluginName;
            int resultCode = updateInfo.resultCode;
            // -2 ends the loop quietly: no reschedule, no listener call and no event.
            if (resultCode == -2) {
                return;
            } else if (resultCode == -1) {
                Log.e(PluginUtils.logTag(pluginNameT), StringUtils2.newBuilder("update plugin fail, error code: ").append(updateInfo.errorCode).toString(), updateInfo.exception);
                // Removing first keeps at most one pending copy of this task on the handler; the
                // retry then runs directly on the handler thread, without the network check in
                // scheduleUpdate.
                mHandler.removeCallbacks(UpdateTask.this);
                mHandler.postDelayed(UpdateTask.this, mUpdateDelayTime/2);
                // Listeners are notified while the map is locked, so add and remove calls from
                // other threads wait until notification ends.
                synchronized (mPluginUpdateListeners) {
                    final ArrayList<UpdateListener> listeners = mPluginUpdateListeners.get(pluginNameT);
                    if (listeners != null) {
                        for (UpdateListener cb : listeners) {
                            ((CheckResultListener)cb).onError(updateInfo);
                        }
                    }
                }
            } else {
                Log.d(PluginUtils.logTag(pluginNameT), "update plugin success.");
                // A result that needs a restart is kept in mUpdatePluginList and ends the loop;
                // any other success repeats after the full interval, for example 7,200,000 ms by
                // default.
                if (updateInfo.resultCode == 1 && updateInfo.needRestart) {
                    mUpdatePluginList.add(updateInfo);
                } else {
                    mHandler.removeCallbacks(UpdateTask.this);
                    mHandler.postDelayed(UpdateTask.this, mUpdateDelayTime);
                }
                synchronized (mPluginUpdateListeners) {
                    final ArrayList<UpdateListener> listeners = mPluginUpdateListeners.get(pluginNameT);
                    if (listeners != null) {
                        for (UpdateListener cb : listeners) {
                            ((CheckResultListener) cb).onResult(updateInfo);
                        }
                    }
                }
            }
            EventBus.dispatch(Event.create());
        }
    }

    /**
     * Entry to the update loop; the first run always goes through the network check in
     * scheduleUpdate.
     */
    private void updatePlugin(AgilePlugin plugin) {
        scheduleUpdate(new UpdateTask(plugin));
    }

    private void scheduleUpdate(final UpdateTask updateTask) {
        AgilePlugin plugin = updateTask.plugin;
        // With network, the task goes to the executor. Without it, a network recheck is posted to
        // the handler thread 15,000 ms later while the task's retryCount is under 5, else after
        // the full interval.
        if (HttpDownloader.isNetworkAvailable(plugin.getBaseApplication())) {
            TaskExecutor.submit2(updateTask, 100);
        } else {
            Log.e(PluginUtils.logTag(plugin.getPluginName()), "network is unavailable, try again...");
            Runnable recheck = new Runnable() {
                @Override
                public void run() {
                    scheduleUpdate(updateTask);
                }
            };
            // Example with no network: calls one to five each wait 15,000 ms (75,000 ms in all),
            // and from the sixth on each wait is mUpdateDelayTime until the network returns.
            if (updateTask.retryCount < 5) {
                updateTask.retryCount++;
                mHandler.postDelayed(recheck, 15 * 1000);
            } else {
                mHandler.postDelayed(recheck, mUpdateDelayTime);
            }
        }
    }

    /**
     * Loads the plugin infos for the application and registers them; any exception is kept as code
     * -300 in mInitPluginException instead of propagating.
     */
    private void addPluginInfo(Application application, ClassLoader classLoader) {
        Log.e(PluginUtils.logTag("init"), "add plugin info for application: " + application + ", classloader: " + classLoader);
        try {
            registerPlugin(PluginUtils.loadPluginInfos(application), application, classLoader);
        } catch (Exception e) {
            mInitPluginException = new CodedException(-300, e);
        }
    }

    /**
     * Adds a callback unless it is already stored for the name, and may answer it at once from the
     * plugin's current state. State 12 calls onInitSuccess and does not store it; state 15 calls
     * onInitFailure and skips storing only when syncDegrade is true; state 14 calls onInitSuspend
     * and still stores it for the final result.
     */
    private void addPluginInitListener(String pluginName, PluginInitCallback listener, boolean syncDegrade) {
        if (listener == null) {
            return ;
        }
        ArrayList<PluginInitCallback> listeners = null;
        if (mPluginInitListeners.containsKey(pluginName)) {
            listeners = mPluginInitListeners.get(pluginName);
            if (listeners != null && listeners.contains(listener)) {
                return;
            }
        }

        AgilePlugin plugin = mPluginList.get(pluginName);
        if (plugin != null) {
            int stepState = plugin.getInstallState();
            if (stepState == 12) {
                listener.onInitSuccess(plugin.getInstallResult());
                return ;
            } else if (stepState == 15 && syncDegrade) {
                listener.onInitFailure(plugin.getInstallResult());
                return ;
            } else if (stepState == 14) {
                listener.onInitSuspend(plugin.getInstallResult());
            }
        }

        if (mPluginInitListeners.containsKey(pluginName)) {
            listeners = mPluginInitListeners.get(pluginName);
        }
        // The first callback for a name creates its list.
        if (listeners == null) {
            listeners = new ArrayList<PluginInitCallback>();
            mPluginInitListeners.put(pluginName, listeners);
        }
        listeners.add(listener);
    }

    //============================================== public =============================//

    /**
     * 为单个插件添加初始化回调监听器
     * @param pluginName 插件名称
     * @param initCallback 回调监听器
     */
    public void addPluginInitListener(final String pluginName, final PluginInitCallback initCallback) {
        // Empty names and null callbacks are ignored. The add runs on TaskQueue under the plugin
        // name with syncDegrade true, so a plugin that has already failed reports onInitFailure
        // instead of keeping the callback.
        if (TextUtils.isEmpty(pluginName) || initCallback == null) {
            return ;
        }
        TaskQueue.enqueue(pluginName, new Runnable() {
            @Override
            public void run() {
                addPluginInitListener(pluginName, initCallback, true);
            }
        });
    }

    /**
     * 为单个插件添加升级回调监听器
     */
    public void addPluginUpdateListener(String pluginName, UpdateListener updateListener) {
        // Null listeners are ignored and a listener already present (by equals) is kept once; a
        // null pluginName makes ConcurrentHashMap throw NullPointerException.
        if (updateListener == null) {
            return ;
        }
        // Locking the map turns the check and the add into one step against the notification loops
        // in UpdateTask.
        synchronized (mPluginUpdateListeners) {
            ArrayList<UpdateListener> listeners = null;
            if (mPluginUpdateListeners.containsKey(pluginName)) {
                listeners = mPluginUpdateListeners.get(pluginName);
                if (listeners != null && listeners.contains(updateListener)) {
                    return;
                }
            }
            if (mPluginUpdateListeners.containsKey(pluginName)) {
                listeners = mPluginUpdateListeners.get(pluginName);
            }
            if (listeners == null) {
                listeners = new ArrayList<>();
                mPluginUpdateListeners.put(pluginName, listeners);
            }
            listeners.add(updateListener);
        }
    }

    /**
     * bindService方法的动态代理接口
     */
    public boolean bindService(PluginInfo pluginInfo, Intent service, ServiceConnection conn, int flags, Context context) {
        return DynamicProxyHelper.bindDynamicService(pluginInfo, service, conn, flags, context);
    }

    /**
     * 检查插件状态
     * @param pluginName 插件名称
     */
    public int checkPluginState(String pluginName) {
        // Null or unregistered names report 11, so isPluginReady is false for them.
        if (null == pluginName) {
            return 11;
        }
        AgilePlugin plugin = mPluginList.get(pluginName);
        if (plugin == null) {
            return 11;
        }
        return plugin.getInstallState();
    }

    /**
     * contentResolver的uri转换方法
     */
    public Uri contentResolverUriConvert(String name, Uri uri) {
        // Unknown plugins leave the uri unchanged.
        AgilePlugin plugin = getPlugin(name);
        if (null != plugin) {
            return DynamicProxyHelper.resolveProviderUri(plugin.getPluginInfo(), uri);
        }
        return uri;
    }

    /**
     * 删除无效的插件目录
     */
    public void deleteInvalidPluginPath(Context context) {
        // Only these four directories are handed to deletePathExcept as exceptions under the base
        // directory.
        HashSet<String> prefixList = new HashSet<>();
        prefixList.add(PathManager.getInstance(context).getVersionManagerDir());
        prefixList.add(PathManager.getInstance(context).getExecuteDir());
        prefixList.add(PathManager.getInstance(context).getDataRootDir());
        prefixList.add(PathManager.getInstance(context).getDynamicProxyDir());
        PluginUtils.deletePathExcept(PathManager.getInstance(context).getBaseDir(), prefixList);
    }

    /**
     * 禁止自动升级某个插件
     * @param pluginName 插件名称
     */
    public void disableAutoUpdatePlugin(String pluginName) {
        mDisableAutoUpdatePlugins.add(pluginName);
    }

    /**
     * 禁止所有插件自动升级
     */
    public void disableAutoUpdatePlugins() {
        mDisableAutoUpdateAllPlugins = true;
    }

    /**
     * 获取插件列表（过时，请使用getAllPlugins）
     */
    @Deprecated
    public List<AgilePlugin> getAllAgilePlugins() {
        // Returns a copy of the registry's values; changing the list does not change the registry.
        return new ArrayList<>(mPluginList.values());
    }

    /**
     * 获取插件列表
     */
    public List<AgilePlugin> getAllPlugins() {
        return new ArrayList<>(mPluginList.values());
    }

    /**
     * 获取插件对外部存储空间的占用
     */
    public long getExternalDiskUsage(Context context, String pluginName) {
        // Sums the external data directory and, when its path is known, the execute subdirectory;
        // for example 4,096 plus 10,240 bytes gives 14,336.
        long result = 0;
        result += PluginUtils.getTotalSize(PathManager.getExternalInstance(context).getDataDir(pluginName));
        String savePath = PathManager.getExternalInstance(context).getExecuteSubDir(pluginName);
        if (savePath != null) {
            result += PluginUtils.getTotalSize(new File(savePath));
        }
        return result;
    }

    /**
     * 获取宿主Application对象
     */
    public Application getHostApplication() {
        return mHostApplication;
    }

    /**
     * 获取安装失败插件列表（Map）
     */
    public HashMap<String, PluginInstallResult> getInstallFailPlugins() {
        // Returns the live map, not a copy, so callers see later puts and removes.
        return mInstallFailPluginMaps;
    }

    /**
     * 获取插件对内部存储空间的占用
     */
    public long getInternalDiskUsage(Context context, String pluginName) {
        // Same sum as getExternalDiskUsage but over the internal paths.
        long result = 0;
        result += PluginUtils.getTotalSize(PathManager.getInstance(context).getDataDir(pluginName));
        String savePath = PathManager.getInstance(context).getExecuteSubDir(pluginName);
        if (savePath != null) {
            result +=  PluginUtils.getTotalSize(new File(savePath));
        }
        return result;
    }

    /**
     * 获取Loading页面模板（始终返回null）
     */
    public ViewFinder getLoadingViewProvider() {
        return null;
    }

    /**
     * 获取插件对象
     * @param name 插件名称
     */
    public AgilePlugin getPlugin(String name) {
        return mPluginList.get(name);
    }

    /**
     * 获取插件配置列表
     */
    public List<PluginInfo> getPluginInfoList() {
        return mPluginInfoList;
    }

    /**
     * 获取升级插件列表
     */
    public ArrayList<PluginUpdateInfo> getUpdatePluginList() {
        // Returns the live list that UpdateTask appends to.
        return mUpdatePluginList;
    }

    /**
     * 是否有安装失败的插件
     */
    public boolean hasInstallFail() {
        // True while at least one plugin's last install ended outside states 12 and 14 with no
        // later success.
        return mInstallFailPluginMaps.size() > 0;
    }

    /**
     * 是否有升级的插件
     */
    public boolean hasUpdate() {
        return mUpdatePluginList.size() > 0;
    }

    /**
     * 初始化全局参数（过时）
     */
    @Deprecated
    public void initGlobalParams(String userNumber, String userId, String versionName) {
    }

    public void initPluginInfo(Application application) {
        initPluginInfo(application, null);
    }

    /**
     * 初始化插件管理类
     * @param application Application对象
     * @param classLoader 宿主classloader
     */
    public void initPluginInfo(Application application, ClassLoader classLoader) {
        // Only the first call takes effect; mHostApplication doubles as the already-initialized
        // flag.
        if (mHostApplication != null) {
            Log.e(PluginUtils.logTag("init"), "had init plugin info...");
            return;
        }
        AgileHostRuntime.init(application);
        mHostApplication = application;
        mHostClassLoader = classLoader;
        addPluginInfo(application, classLoader);
        // Set even when addPluginInfo stored an exception, so later install calls for unknown
        // names fail instead of waiting.
        mHasInitPluginInfo = true;
        try {
            // Three queries are merged into the meta-data PackageInfo so the proxy registry gets
            // activities, services, receivers and providers in one object; a failure here is only
            // logged and leaves the plugin info initialized.
            PackageInfo hostPackageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES);
            PackageInfo componentInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
            hostPackageInfo.activities = packageInfo.activities;
            hostPackageInfo.services = componentInfo.services;
            hostPackageInfo.receivers = componentInfo.receivers;
            hostPackageInfo.providers = componentInfo.providers;
            DynamicProxyManager.getInstance().registry.initialize(mHostApplication, hostPackageInfo);
            Log.e(PluginUtils.logTag("initPlugin"), "init dynamic plugin manager success!");
        } catch (Exception e) {
            Log.e(PluginUtils.logTag("initPlugin"), "init dynamic plugin manager error: ", e);
        }
    }

    /**
     * 安装插件
     * @param pluginInfo 插件配置信息
     * @param installStep 安装步骤
     * @param initListener 安装完成回调监听接口
     * @param updateListener 升级完成监听接口
     */
    public void install(final PluginInfo pluginInfo, InstallStep installStep, final PluginInitCallback initListener, final UpdateListener updateListener) {
        // Registers the info first when the name is new so the name-based install finds it, and
        // registerPlugin also replays pending installs; a known name keeps its existing plugin
        // object even if this info differs.
        synchronized (mPluginList) {
            if (!mPluginList.containsKey(pluginInfo.name)) {
                List<PluginInfo> plugins = new ArrayList<>(1);
                plugins.add(pluginInfo);
                registerPlugin(plugins, mHostApplication, mHostClassLoader);
            }
        }
        install(pluginInfo.name, installStep, initListener, updateListener);
    }

    /**
     * 安装插件
     * @param pluginInfo 插件配置信息
     * @param initListener 安装完成回调接口
     * @param updateListener 升级完成回调接口
     */
    public void install(PluginInfo pluginInfo, PluginInitCallback initListener, final UpdateListener updateListener) {
        // Uses INSTALL_APPLICATION as the install step.
        install(pluginInfo, InstallStep.INSTALL_APPLICATION, initListener, updateListener);
    }

    /**
     * 安装插件
     * @param pluginName 插件名称
     * @param installStep 安装步骤
     * @param initListener 安装完成回调监听接口
     * @param updateListener 升级完成监听接口
     */
    public void install(String pluginName, InstallStep installStep, final PluginInitCallback initListener, final UpdateListener updateListener) {
        synchronized (mPluginList) {
            // Before initPluginInfo, unknown names are queued and answered later by
            // registerPlugin; after it, they go straight to installPlugin and fail.
            if (!mPluginList.containsKey(pluginName) && !mHasInitPluginInfo) {
                PendingInstall pendingInstall = new PendingInstall(pluginName, installStep, initListener, updateListener);
                mWaitPlugins.add(pendingInstall);
                return ;
            }
        }
        installPlugin(pluginName, installStep, initListener, updateListener);
    }

    /**
     * 安装插件
     * @param name 插件名称
     * @param initListener 安装完成回调监听接口
     * @param updateListener 升级完成回调接口
     */
    public void install(String name, PluginInitCallback initListener, final UpdateListener updateListener) {
        install(name, InstallStep.INSTALL_APPLICATION, initListener, updateListener);
    }

    /**
     * 检查当前插件是否是第一次安装
     */
    public boolean isFirstInstall(String pluginName) {
        // The oat directory is chosen by the plugin's extracted version.
        String oatPath = PathManager.getInstance(mHostApplication).getOatDir(pluginName, PluginUtils.getExtractedVersion(mHostApplication, pluginName));
        File oatDir = new File(oatPath);
        File[] fileList = oatDir.listFiles();
        // A missing or unreadable directory gives null and does not count as a first install; only
        // an existing empty directory returns true.
        if (null == fileList) {
            return false;
        } else {
            return fileList.length <= 0;
        }
    }

    /**
     * 检查插件是否需要重新安装
     */
    public boolean isNeedReinstall(PluginInfo pluginInfo) {
        // Needs name and md5, and returns false if either is missing. Example: an empty oat
        // directory returns true, as does a stored check code abc against md5 abd.
        if (pluginInfo != null && pluginInfo.name != null && pluginInfo.md5 != null) {
            if (isFirstInstall(pluginInfo.name))
                return true;
            String oldMD5 = PluginUtils.readCheckCode(mHostApplication, PathManager.getInstance(mHostApplication).getVersionCheckPath(pluginInfo.name));
            if (!pluginInfo.md5.equals(oldMD5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查插件是否需要重新安装
     */
    public boolean isNeedReinstall(String pluginName) {
        // Unregistered names return false.
        AgilePlugin plugin = getPlugin(pluginName);
        if (plugin != null) {
            return isNeedReinstall(plugin.getPluginInfo());
        }
        return false;
    }

    /**
     * 插件已经安装成功
     */
    public boolean isPluginReady(String pluginName) {
        return checkPluginState(pluginName) == 12;
    }

    /**
     * 注册插件列表信息
     * @param pluginInfoList 插件列表信息
     * @param application Application对象
     * @param classLoader 宿主classloader
     */
    private void registerPlugin(List<PluginInfo> pluginInfoList, Application application, ClassLoader classLoader) {
        // Replaces mPluginInfoList, creates a plugin only for names not yet registered, then
        // replays the pending installs whose names now exist while the rest stay queued. The lock
        // is reentrant, so install(PluginInfo, ...) can call this while already holding it.
        synchronized (mPluginList) {
            mPluginInfoList = pluginInfoList;
            for (PluginInfo pluginInfo : mPluginInfoList) {
                // Existing names keep their plugin object and its install state.
                if (mPluginList.containsKey(pluginInfo.name)) {
                    continue;
                }
                AgilePlugin plugin = new AgilePlugin(classLoader, application, pluginInfo.name, pluginInfo);
                mPluginList.put(pluginInfo.name, plugin);
            }
            Iterator<PendingInstall> pendingInstallIterator = mWaitPlugins.iterator();
            while (pendingInstallIterator.hasNext()) {
                PendingInstall pending = pendingInstallIterator.next();
                if (mPluginList.containsKey(pending.pluginName)) {
                    installPlugin(pending.pluginName, pending.installType, pending.initListener, pending.updateListener);
                    pendingInstallIterator.remove();
                }
            }
        }
    }

    /**
     * 移除单个插件的初始化回调监听器
     * @param pluginName 插件名称
     * @param initCallback 回调监听器
     */
    public void removePluginInitListener(final String pluginName, final PluginInitCallback initCallback) {
        // Ignored for unregistered names or null callbacks; queued on TaskQueue under the plugin
        // name, the same key the adds use.
        if (mPluginList.get(pluginName) != null && initCallback != null) {
            TaskQueue.enqueue(pluginName, new Runnable() {
                @Override
                public void run() {
                    if (mPluginInitListeners.containsKey(pluginName)) {
                        ArrayList<PluginInitCallback> listeners = mPluginInitListeners.get(pluginName);
                        if (listeners != null) {
                            listeners.remove(initCallback);
                        }
                    }
                }
            });
        }
    }

    /**
     * 移除单个插件的升级回调监听器
     */
    public void removePluginUpdateListener(String pluginName, UpdateListener updateListener) {
        // A null pluginName makes ConcurrentHashMap throw NullPointerException; an unknown name or
        // listener changes nothing.
        synchronized (mPluginUpdateListeners) {
            if (mPluginUpdateListeners.containsKey(pluginName)) {
                ArrayList<UpdateListener> listeners = mPluginUpdateListeners.get(pluginName);
                if (listeners != null) {
                    listeners.remove(updateListener);
                }
            }
        }
    }

    /**
     * 删除插件
     * @param pluginName 插件名称
     * @return 是否删除成功
     */
    public boolean uninstallPlugin(Context context, String pluginName) {
        // Refuses only when a registered plugin is in a state other than 11, and unregistered
        // names are still cleaned up. Deletion stops at the first failing step and returns false,
        // leaving the earlier deletions in place.
        if (null == context)
            return false;
        if (null == pluginName)
            return false;
        Log.e("APlugin", "uninstall plugin: " + pluginName);
        AgilePlugin plugin = getPlugin(pluginName);
        if (null != plugin) {
            if (plugin.getInstallState() != 11)
                return false;
        }
        // Example: pluginName demo.video gives the prefix agile_plugin_demo_video_ for shared
        // preference files.
        if (!PluginUtils.deleteFilesContaining(new File(context.getFilesDir().getParentFile(), "shared_prefs"), StringUtils2.newBuilder("agile_plugin_").append(pluginName.replace(".", "_")).append("_").toString())) {
            return false;
        }
        if (!PluginUtils.deleteExcept(PathManager.getInstance(context).getDataDir(pluginName), null))
            return false;
        if (!PluginUtils.deletePathExcept(PathManager.getInstance(context).getExecuteSubDir(pluginName), null))
            return false;
        if (!PluginUtils.deleteExcept(PathManager.getExternalInstance(context).getDataDir(pluginName), null))
            return false;
        if (!PluginUtils.deletePathExcept(PathManager.getExternalInstance(context).getExecuteSubDir(pluginName), null))
            return false;
        if (!PluginUtils.deleteExcept(PathManager.getInstance(context).getVersionDir(pluginName), null))
            return false;
        return true;
    }

    /**
     * 升级指定插件
     */
    public void updatePlugin(String pluginName) {
        // Unregistered names are ignored; unlike the install path, the disable flags are not
        // checked.
        AgilePlugin plugin = mPluginList.get(pluginName);
        if (plugin != null) {
            updatePlugin(plugin);
        }
    }

    /**
     * 升级所有插件
     */
    public void updatePlugins() {
        // Starts one update loop per registered plugin, ignoring both disable flags.
        for (AgilePlugin plugin : mPluginList.values()) {
            updatePlugin(plugin);
        }
    }

    /**
     * 回收动态代理组件
     */
    public void recycleDynamicComponent(Context context) {
        // Stops services for the registry's process names, then kills running processes with those
        // names; any throwable is printed, and the mapping table buffer is cleared either way.
        List<String> processInfoList = DynamicProxyManager.getInstance().registry.processNames;
        try {
            PluginProcessUtils.stopServices(context, processInfoList);
            HashSet<String> processInfoSet = new HashSet<>(processInfoList);
            ActivityManager ams = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (ams != null) {
                List<ActivityManager.RunningAppProcessInfo> allServiceList = ams.getRunningAppProcesses();
                for (int index = 0; index < allServiceList.size(); ++index) {
                    ActivityManager.RunningAppProcessInfo serviceInfo = allServiceList.get(index);
                    if (processInfoSet.contains(serviceInfo.processName)) {
                        Log.e("APlugin", "kill process name: " + serviceInfo.processName + " pid: " + serviceInfo.pid);
                        Process.killProcess(serviceInfo.pid);
                    }
                }
            }
            System.gc();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        DynamicMappingTable runtime = DynamicProxyManager.getInstance().registry.mappingTable;
        if (null != runtime) {
            runtime.clearBuffer();
        }
    }

    public void setDebugMode(boolean isDebugModeP) {
        // A global flag in StringUtils2, shared by every manager.
        StringUtils2.isDebug = isDebugModeP;
    }

    public void setEventListener(EventListener2 mEventListener) {
        // Each call adds another listener to EventBus.
        EventBus.addListener(mEventListener);
    }

    /**
     * 设置loading页面模板（不生效）
     */
    public void setLoadingViewProvider(ViewFinder provider) {
    }

    /**
     * 设置注销回调接口（不生效）
     */
    public void setLogout(PluginMarker marker) {
    }

    /**
     * 设置升级间隔（单位：毫秒）
     */
    public void setUpdateDelayTime(int delayTime) {
        // Applies from the next scheduling decision, while posts already pending keep their delay.
        // Example: 600,000 ms repeats successful checks every ten minutes and retries failures
        // after 300,000 ms.
        this.mUpdateDelayTime = delayTime;
    }

    /**
     * startActivity方法的动态代理接口
     */
    public void startActivity(PluginInfo pluginInfo, Intent intent, Context context) {
        // Passes null options.
        startActivity(pluginInfo, intent, context, null);
    }

    /**
     * startActivity方法的动态代理接口
     */
    public void startActivity(PluginInfo pluginInfo, Intent intent, Context context, Bundle options) {
        DynamicProxyHelper.startDynamicActivityWithBundle(pluginInfo, intent, context, options);
    }

    /**
     * startActivityForResult方法的动态代理接口
     */
    public void startActivityForResult(PluginInfo pluginInfo, Activity activity, Intent intent, int requestCode, Bundle options) {
        DynamicProxyHelper.startDynamicActivityForResult(pluginInfo, activity, intent, requestCode, options);
    }

    /**
     * startService方法的动态代理接口
     */
    public ComponentName startService(PluginInfo pluginInfo, Intent service, Context context) {
        return DynamicProxyHelper.startDynamicService(pluginInfo, service, context);
    }
}
