/*
 * Holds process-wide test and debug switches for the SDK in one shared instance, reached through
 * getInstance and the nested holder class. Plain fields such as the tenant key, the remote plugin
 * info and the log, temp-file and URL flags are only stored here and read back through getters.
 * The other methods pass a switch on to another component: the work scheduler, the crash-catch
 * plugin, the HTTP and storage factories, the logger, or the plugin version loader taken from the
 * service registry. The crash switches take effect at once when the plugin already holds a
 * crash-catch implementation; otherwise they are queued on the plugin as pending tasks.
 */
package com.eldanex.gamesdk.utils;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;

import com.eldanex.bridge.crashsdk.ICrashCatch;
import com.eldanex.bridge.entity.WorkerEntity;
import com.eldanex.gamesdk.entity.RemotePluginInfo;
import com.eldanex.http.HttpRequestFactory;
import com.eldanex.storage.WLStorageFactory;

import app.fenlalia.CacheCrashFileTask;
import app.fenlalia.CrashCatchPlugin;
import app.fenlalia.DebugModeTask;
import app.fenlalia.ForceOpenTask;
import app.module.PluginInitializer;
import app.module.ServiceRegistry;
import plugin.version.load.PluginVersionLoader;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.WLUtils;
import app.work.WorkScheduler;

@Deprecated
public class WLCGSdkSingleTest {
    public static final String TAG = LogTag.buildLogTag("SingleTest");
    /**
     * Public, so it can be written directly; only setRemotePluginInfo also logs the value as JSON.
     */
    public RemotePluginInfo mRemotePluginInfo;
    public String testTenantKey;
    public boolean openImportantLog = false; //是否上报重要日志
    public boolean reportPluginUpdateCheckProgressEvent = false; // 是否上报插件加载、装载上报拉取进度信息

    public boolean urlProtocolTest = false; //是否环境指向问题
    public boolean delTempFile = true; //是否清除临时文件

    public WLCGSdkSingleTest() {
    }

    @Deprecated
    public static WLCGSdkSingleTest getInstance() {
        // The holder class is initialised on first use, so the shared instance is created lazily
        // and once under JVM class-initialisation rules. The constructor is public, so other
        // instances can still be made, but only this one is shared.
        return WLCGSdkSingleTest.SingletonHolder.INSTANCE;
    }

    /**
     * 添加唯一的Work
     */
    public void enqueueUniqueWorker(Context context, final String uniqueWorkName,
                                    final ExistingWorkPolicy existingWorkPolicy,
                                    WorkerEntity data,
                                    Class<? extends ListenableWorker> clazz){
        // Pure delegation: the unique name and ExistingWorkPolicy are handed to WorkScheduler
        // unchanged, and this class keeps no record of queued work.
        WorkScheduler.getInstance().enqueueUniqueWorker(context, uniqueWorkName, existingWorkPolicy, data, clazz);
    }

    /**
     * 添加Work
     */
    public void enqueueWorker(Context context, WorkerEntity data, Class<? extends ListenableWorker> clazz){
        WorkScheduler.getInstance().enqueueWorker(context, data, clazz);
    }

    public RemotePluginInfo getRemotePluginInfo() {
        return mRemotePluginInfo;
    }

    public String getTestTenantKey() {
        // A null key is returned as an empty string, so callers can use the result without a null
        // check.
        return testTenantKey == null ? "" : testTenantKey;
    }

    public boolean isDelTempFile() {
        return delTempFile;
    }

    public boolean isOpenImportantLog() {
        return openImportantLog;
    }

    public boolean isReportPluginUpdateCheckProgressEvent() {
        return reportPluginUpdateCheckProgressEvent;
    }

    public boolean isUrlProtocolTest() {
        return urlProtocolTest;
    }

    /**
     * 设置缓存错误日志
     */
    public void openCacheCrashFile(final boolean open){
        CrashCatchPlugin plugin = CrashCatchPlugin.getInstance();
        // The crash-catch reference is read once into a local, so the null check and the call
        // below use the same object.
        ICrashCatch crashCatch = plugin.crashCatch;
        if (crashCatch != null) {
            crashCatch.setCacheCrashFile(open);
        } else {
            // 崩溃SDK尚未就绪，稍后执行
            plugin.addPendingTask(new CacheCrashFileTask(plugin, "setCacheCrashFile", open));
        }
    }


    public void openCrashSdkDebugMode(final boolean open){
        CrashCatchPlugin plugin = CrashCatchPlugin.getInstance();
        ICrashCatch crashCatch = plugin.crashCatch;
        if (crashCatch != null) {
            crashCatch.setDebugMode(open);
        } else {
            // Same pattern as openCacheCrashFile, except that this task, like ForceOpenTask, is
            // also given the value 20.
            plugin.addPendingTask(new DebugModeTask(plugin, "setDebugMode", 20, open));
        }
    }

    /**
     * 是否强制开启崩溃SDK
     */
    public void openCrashSdkForceOpen(final boolean open){
        CrashCatchPlugin plugin = CrashCatchPlugin.getInstance();
        ICrashCatch crashCatch = plugin.crashCatch;
        if (crashCatch != null) {
            crashCatch.setForceOpen(open);
        } else {
            plugin.addPendingTask(new ForceOpenTask(plugin, "setForceOpen", 20, open));
        }
    }

    public void openHttpDebugMode(final boolean open){
        HttpRequestFactory.getInstance().setDebugMode(open);
    }

    public void openSdkLog(final boolean open){
        // The flag is static on Logger, so it switches SDK logging for the whole process, not just
        // for this instance.
        Logger.enabled = open;
    }

    public void openStorageDebugMode(final boolean open){
        WLStorageFactory.getInstance().setDebugMode(open);
    }

    public void setDelTempFile(final boolean delTempFile){
        this.delTempFile = delTempFile;
    }

    public void setOpenImportantLog(final boolean importantLog){
        this.openImportantLog = importantLog;
    }

    public void setRemotePluginInfo(RemotePluginInfo info){
        // The info is logged as JSON through Logger before it is stored.
        Log.d(TAG, "setRemotePluginInfo:");
        Logger.debug(TAG, WLUtils.toJson(info));
        this.mRemotePluginInfo = info;
    }

    public void setReportPluginUpdateCheckProgressEvent(boolean reportPluginUpdateCheckProgressEvent) {
        this.reportPluginUpdateCheckProgressEvent = reportPluginUpdateCheckProgressEvent;
    }

    /**
     * 注入指定的插件列表信息，json格式
     * @param listJson
     */
    public void setTestPluginVersionList(String listJson){
        // Only a PluginVersionLoader can take the list. Any other registered initializer gets a
        // warning and is left unchanged, and a missing one is logged as an error. The JSON is
        // stored as given and is not parsed here.
        PluginInitializer initializer = ServiceRegistry.get(PluginInitializer.class);
        if(initializer != null){
            if(initializer instanceof PluginVersionLoader){
                PluginVersionLoader loadImpl = (PluginVersionLoader)initializer;
                Logger.info(loadImpl.logTag,"setTestPluginVersionList");
                Logger.debug(loadImpl.logTag, listJson);
                loadImpl.versionJson = listJson;
            } else {
                Log.w(TAG, "WLCGPluginVersionListRequestProtocol is not PluginVersionListLocalJsonImpl");
            }
        } else {
            Log.e(TAG, "WLCGPluginVersionListRequestProtocol is null");
        }
    }

    /**
     * 设置测试用的租户Key
     * @param tenantKey
     */
    public void setTestTenantKey(String tenantKey){
        // Stored as given, including null; getTestTenantKey turns a null key into an empty string.
        this.testTenantKey = tenantKey;
    }

    public void setUrlProtocolTest(boolean urlProtocolTest) {
        this.urlProtocolTest = urlProtocolTest;
    }

    public static final class SingletonHolder {
        public static final WLCGSdkSingleTest INSTANCE = new WLCGSdkSingleTest();
    }
}
