/*
 * Singleton that installs the game plugin, tracks its install state and routes update requests.
 * install marks the status as in progress and asks the plugin manager to install; the callback
 * casts the plugin's Application to the bridge types, sets status 2 or 3, and onInstallResult
 * stores, reports and forwards the result. checkUpdate admits an update only for an installed
 * plugin with a matching name, and updatePlugin picks a patch, rollback or whole updater,
 * registering each as a lifecycle listener. The version getters read the plugin handle or the
 * bridge info and return -1 or an empty string before these exist.
 */
package app.fenlalia;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInstallResult;
import com.eldanex.bridge.WLCGGame;
import com.eldanex.bridge.WLCGPluginInfo;
import com.eldanex.gamesdk.entity.WLApplyPatchInfo;
import com.eldanex.gamesdk.entity.WLPatchPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginInstallResult;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginUpdateResult;
import com.eldanex.gamesdk.entity.WLUpdateBase;
import com.eldanex.gamesdk.entity._enum.PluginUpdateTypeEnum;
import com.eldanex.gamesdk.listener.WLPluginInstallListener;
import com.eldanex.gamesdk.listener.WLPluginUpdateListener;
import com.eldanex.storage.AsyncTask;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import app.log.Logger;
import app.module.ServiceRegistry;
import app.plugin.util.LogTag;
import app.plugin.util.PluginReporter;
import app.plugin.util.WLUtils;
import app.update.AbstractPatchUpdater;
import app.update.AbstractWholeUpdater;
import app.update.GameLifecycleListener;
import app.update.PluginUpdateHelper;
import app.update.remote.RemotePatchUpdater;
import app.update.remote.RemoteWholeUpdater;
import plugin.listener.ConfigMarker;
import plugin.listener.PluginInstallListener;
import plugin.listener.ReadyCheck;
import v.a.b.task.TaskRunnable;

//
// 游戏插件（obrevo_game）的安装、更新与延时任务队列
//
public class PluginInfo {

    public static final String TAG = LogTag.buildLogTag("GamePlugin");
    public static final String TAG_REPORT = LogTag.buildLogTag("GamePluginReport");
    public static final String TAG_LOAD = LogTag.buildLogTag("RemotePluginLoad");
    public static final String TAG_REFLECT = LogTag.buildLogTag("RemotePluginReflect");
    public static final String TAG_DEBUG = LogTag.buildLogTag("GamePluginDebug");
    public static final String TAG_DELAY_TASK = LogTag.buildLogTag("DelayTask");
    public static final String TAG_AUTO_UPDATE = LogTag.buildLogTag("AutoUpdate");
    public static final String TAG_INSTALL_FAIL = LogTag.buildLogTag("InstallFail");
    public static final String TAG_UPDATE_ERROR = LogTag.buildLogTag("UpdateError");

    /**
     * Name the plugin manager looks up and installs.
     */
    public static final String PLUGIN_NAME = "obrevo_game";

    //
    // 插件未就绪时排队的任务
    //
    public final LinkedList<TaskRunnable> delayTasks = new LinkedList<>();

    //
    // 插件未就绪时等待结果的回调（key为调用名）
    //
    public final Map<String, Object> pendingListeners = new HashMap<>();

    /**
     * Fetched when the singleton is built.
     */
    public AgilePluginManager pluginManager = AgilePluginManager.instance();

    public AgilePlugin agilePlugin;

    public WLCGGame wlcgGame;

    //
    // 插件自带的版本信息（插件Application）
    //
    public WLCGPluginInfo pluginBean;

    public Application application;

    public String tenantKey;

    public String channel;

    public boolean isInitialized = false;

    /**
     * Must be set true before install, which otherwise only logs and returns without changing the
     * status.
     */
    public boolean installAllowed = false;

    // 0 未安装，1 安装中，2 安装成功，3 安装失败
    public int installStatus = 0;

    public boolean autoUpdateEnabled = true;

    public boolean autoUpdateRequested = false;

    public PluginUpdateTypeEnum updateType = PluginUpdateTypeEnum.NONE;

    /**
     * Latest install outcome, stored by onInstallResult before any listener hears of it.
     */
    public WLPluginInstallResult installResult;

    public WLPluginInstallListener installCallback;

    /**
     * INSTANCE is built on the first getInstance call, and the JVM's class initialization makes
     * that happen only once.
     */
    public static class InstanceHolder {
        public static final PluginInfo INSTANCE = new PluginInfo();
    }

    public static PluginInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Ready once the game plugin installed successfully. A non-null tag that is still waiting in
     * pendingListeners is not ready yet.
     */
    public boolean isReady(Object tag) {
        // Both checks are needed: install sets agilePlugin before the install finishes, so a
        // non-null handle alone does not mean success.
        if (installStatus != 2 || agilePlugin == null) {
            return false;
        }
        if (tag != null) {
            synchronized (pendingListeners) {
                // The tag is matched against the stored callbacks by equals, not against the keys.
                return !pendingListeners.containsValue(tag);
            }
        }
        return true;
    }

    public void enqueue(TaskRunnable task) {
        synchronized (delayTasks) {
            Log.i(TAG_DELAY_TASK, "off to task:" + task.getName());
            // offer appends at the tail, so tasks stay in the order they were queued.
            delayTasks.offer(task);
        }
    }

    public void trackCallback(String key, Object callback) {
        synchronized (pendingListeners) {
            // A second callback under the same key replaces the first.
            pendingListeners.put(key, callback);
        }
    }

    /**
     * Called once plugin info is loaded: keeps the dispatcher and starts installing the game plugin
     * in the background.
     */
    public void setInstallCallback(WLPluginInstallListener listener) {
        // Stored before the background work is queued, so the dispatcher is in place when a result
        // is reported.
        this.installCallback = listener;
        AsyncTask.run(new InstallRunnable(this), AsyncTask.LOCAL_WORK);
    }

    //
    // 安装游戏插件
    //
    public void install(final WLPluginInstallListener listener) {
        // Only the in-progress and installed states stop a new install; status 0 or 3 (failed)
        // lets it run again.
        if (installStatus == 1 || installStatus == 2) {
            Log.w(TAG, "install already started, status=" + installStatus);
            return;
        }
        if (!installAllowed) {
            Log.w(TAG, "this process cannot install plugin!");
            return;
        }
        // Set before the asynchronous install so a repeated call during it returns early.
        installStatus = 1;
        agilePlugin = pluginManager.getPlugin(PLUGIN_NAME);
        pluginManager.install(PLUGIN_NAME, new PluginInstallListener() {
            @Override
            public void onInitSuccess(PluginInstallResult result) {
                super.onInitSuccess(result);
                WLPluginInstallResult installResult = WLUtils.toInstallResult(result);
                installResult.channel = channel;
                try {
                    // Fetched again after init; a cast below throws if the Application is not the
                    // bridge type, and that lands in the catch.
                    agilePlugin = pluginManager.getPlugin(PLUGIN_NAME);
                    Application pluginApplication = agilePlugin.getApplication();
                    // The plugin's Application is the bridge and carries its own version info.
                    wlcgGame = (WLCGGame) pluginApplication;
                    pluginBean = (WLCGPluginInfo) pluginApplication;
                    // installResultCode is 110 on this success path and 120 on both failure paths,
                    // so callers can tell them apart by it.
                    installResult.installResultCode = 110;
                    installResult.currentVersion = agilePlugin.getVersionCode();
                    installResult.extraMsg = "install success！";
                    installStatus = 2;
                } catch (Exception e) {
                    installResult.installResultCode = 120;
                    installResult.errorCode = -1020;
                    // A lookup or cast failure after a successful init is still reported as a
                    // failed install.
                    installResult.extraMsg = "install fail: " + WLUtils.getStackTrace(e);
                    installStatus = 3;
                }
                onInstallResult(installResult, listener);
            }

            @Override
            public void onInitFailure(PluginInstallResult result) {
                super.onInitFailure(result);
                WLPluginInstallResult installResult = WLUtils.toInstallResult(result);
                installResult.installResultCode = 120;
                // The manager's own error code is kept, and the whole result is serialised into
                // extraMsg.
                installResult.errorCode = result.errorCode;
                installResult.channel = channel;
                installResult.extraMsg = WLUtils.toJson(result);
                installStatus = 3;
                onInstallResult(installResult, listener);
            }
        }, null);
    }

    public void onInstallResult(WLPluginInstallResult result, WLPluginInstallListener listener) {
        // Stored first so code reading installResult from a callback sees this result.
        installResult = result;
        PluginReporter.reportInstallResult(application, result.installResultCode, result, true, true);
        if (installCallback != null) {
            installCallback.installPluginResult(result);
        }
        // Compared by identity so a listener that is also the stored callback is told only once.
        if (listener != null && listener != installCallback) {
            listener.installPluginResult(result);
        }
    }

    /**
     * Updates only an installed plugin whose name matches the update; anything else is reported
     * as failed to the listener.
     */
    public void checkUpdate(WLUpdateBase update, WLPluginUpdateListener listener, ReadyCheck fallback) {
        // A null update is only logged; the listener never hears back.
        if (update == null) {
            Log.e(TAG, "update info is null");
            return;
        }
        if (installStatus != 2 || agilePlugin == null) {
            PluginUpdateHelper.notifyUpdateFailed(update, agilePlugin, -1, "plugin is not installed", listener);
        } else if (!TextUtils.isEmpty(update.getPluginName()) && !TextUtils.equals(update.getPluginName(), agilePlugin.getPluginName())) {
            PluginUpdateHelper.notifyUpdateFailed(update, agilePlugin, -1, "pluginName not match:" + update.getPluginName(), listener);
        } else {
            updatePlugin(update, listener, fallback);
        }
    }

    /**
     * A patch goes to a new remote patch updater, which downloads it; when it does not report 260
     * the fallback is asked to take over. Update type 2 rolls back, anything else is a whole
     * update, downloaded by a new remote whole updater.
     */
    public void updatePlugin(final WLUpdateBase update, final WLPluginUpdateListener listener, final ReadyCheck fallback) {
        if (update instanceof WLPatchPluginUpdate) {
            AbstractPatchUpdater updater = new RemotePatchUpdater();
            // Registered as a lifecycle listener before the download starts; a new updater is made
            // for every call.
            ServiceRegistry.register(GameLifecycleListener.class, updater);
            updater.update(application, agilePlugin, (WLPatchPluginUpdate) update, new PluginUpdateCallback() {
                @Override
                public void onPatchApplyStart(WLApplyPatchInfo info) {
                    Log.i(TAG, "apply patch " + info.getPatchPath() + " md5=" + info.getPatchMD5() + " to md5=" + info.getOldPluginMD5());
                }

                @Override
                public void onPatchApplyEnd(WLApplyPatchInfo info) {
                    Log.i(TAG, "patch applied in " + info.getApplyTime() + "ms, new md5=" + info.getNewPluginMD5() + ": " + info.getMessage());
                }

                @Override
                public void onUpdateResult(WLPluginUpdateResult resultBean) {
                    if (listener != null) {
                        listener.onUpdateResult(resultBean);
                    }
                    // Any code other than 260 asks the fallback, even when listener is null; the
                    // value isReady returns is not used.
                    if (resultBean.updateResultCode != 260 && fallback != null) {
                        fallback.isReady();
                    }
                }
            });
        } else {
            // A base update of another type becomes a whole update carrying only its plugin name
            // and update type.
            WLPluginUpdate wholeUpdate = update instanceof WLPluginUpdate ? (WLPluginUpdate) update : new WLPluginUpdate();
            if (!(update instanceof WLPluginUpdate)) {
                wholeUpdate.setPluginName(update.getPluginName());
                wholeUpdate.setUpdateType(update.getUpdateType());
            }
            AbstractWholeUpdater updater = new RemoteWholeUpdater();
            ServiceRegistry.register(GameLifecycleListener.class, updater);
            if (wholeUpdate.getUpdateType() == 2) {
                updater.rollback(application, agilePlugin, wholeUpdate, listener);
            } else {
                updater.update(application, agilePlugin, wholeUpdate, listener);
            }
        }
    }

    /**
     * Static, so it sets the type on whichever PluginInfo is passed in, not only the singleton.
     */
    public static void recordUpdateType(PluginInfo manager, PluginUpdateTypeEnum type) {
        manager.updateType = type;
        Logger.log(TAG, "updateType:" + type);
    }

    //
    // 游戏插件版本号（未加载时为-1）
    //
    public int getContainerVerCode() {
        if (agilePlugin == null) {
            return -1;
        }
        try {
            // The handle's version code is a string: "1203" gives 1203, while a non-numeric one
            // such as "1.2" gives -1, the same value as an unloaded plugin.
            return Integer.parseInt(agilePlugin.getVersionCode());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getContainerVerName() {
        // Empty string while no plugin handle exists.
        return agilePlugin == null ? "" : agilePlugin.getVersionName();
    }

    public String getContainerVerName2() {
        // Read from the bridge info, which is set only after a successful install, so it is empty
        // until then.
        return pluginBean == null ? "" : pluginBean.getPluginVersion();
    }

    public int getBaseVersionCode() {
        return pluginBean == null ? -1 : pluginBean.getPluginBaseVersionCode();
    }

    //
    // 更新前的插件版本
    //
    public int getOldVersion() {
        // Same value as getContainerVerCode; the getters below are further aliases, the SDK name
        // reading the bridge version and the SDK code the handle's version code.
        return getContainerVerCode();
    }

    public int getBaseVersion() {
        return getBaseVersionCode();
    }

    public String getGameSdkVerName() {
        return getContainerVerName2();
    }

    public int getGameSdkVerCode() {
        return getContainerVerCode();
    }

    public int getGameSdkBaseVerCode() {
        return getBaseVersionCode();
    }

    /**
     * 远端插件加载回调
     */
    public interface RemotePluginCallback extends ConfigMarker {
        void onSuccess();

        void onFailure(WLPluginInstallResult result);
    }
}
