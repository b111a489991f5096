/*
 * Installs the crash-catch plugin through the plugin manager, keeps the crash catcher it exposes,
 * and forwards game lifecycle events to it once that is set. initPlugin starts an attempt guarded
 * by the installing flag and successResult. PluginInstallCallback fills successResult and
 * crashCatch on success, or routes the failure to handleInstallFailure, which decides between
 * retry and a final result. Setter tasks queued through addPendingTask wait in delayedTasks until
 * success, when the runnable given to AsyncTask.run reports the install and then sorts and runs
 * them.
 */
package app.fenlalia;

import android.app.Application;
import android.util.Log;

import plugin.listener.PluginInstallListener;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.PluginReporter;
import app.plugin.util.WLUtils;
import v.a.b.task.TaskRunnable;
import app.update.GameLifecycleListener;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInstallResult;
import com.eldanex.bridge.crashsdk.CrashCatchHandle;
import com.eldanex.bridge.crashsdk.ICrashCatch;
import com.eldanex.gamesdk.entity.WLPluginInstallResult;
import com.eldanex.gamesdk.listener.WLPluginInstallListener;
import com.eldanex.storage.AsyncTask;

import obrevo.game.GameService;

import java.util.Collections;
import java.util.LinkedList;

//
// 崩溃日志上报插件管理
//
public class CrashCatchPlugin implements GameLifecycleListener {

    //
    // 日志标签
    //
    public static final String TAG = LogTag.buildLogTag("CrashCatchPlugin");

    //
    // 延时任务
    //
    public LinkedList<TaskRunnable> delayedTasks = new LinkedList<>();

    //
    // 插件管理
    //
    public AgilePlugin plugin;

    //
    //安装插件的次数
    //
    public int installCount = 0;

    /**
     * Set on install success with result code 110; while it is non-null, initPlugin only logs and
     * returns.
     */
    public WLPluginInstallResult successResult;

    /**
     * Holds the result once retries are used up; nothing in this class reads it back.
     */
    public WLPluginInstallResult failResult;

    //
    // 渠道
    //
    public String channel;

    //
    // 插件安装回调对象
    //
    public PluginInstallCallback installCallback;

    //
    // 插件基础版本
    //
    public int pluginBaseVersion = -1;

    //
    //崩溃插件崩溃捕获实现
    //
    public ICrashCatch crashCatch;

    //
    //上下文
    //
    public Application application;

    //
    //是否正在安装插件
    //
    public boolean installing = false;

    /**
     * Obtained once in the constructor and used for both getPlugin and install under the same
     * plugin name.
     */
    public AgilePluginManager pluginManager;

    public CrashCatchPlugin() {
        // 插件管理类
        pluginManager = AgilePluginManager.instance();
    }

    /**
     * Lazy holder: the singleton is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    public static class InstanceHolder {
        public static final CrashCatchPlugin INSTANCE = new CrashCatchPlugin();
    }

    //
    // 获取实例
    //
    public final static CrashCatchPlugin getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * 游戏启动
     */
    @Override
    public void onGameStart() {
        // Lifecycle events that arrive before a successful install are dropped, not queued,
        // because crashCatch is null until then.
        if (crashCatch != null) {
            crashCatch.callGameStart();
        }
    }


    /**
     * 游戏可见
     */
    @Override
    public void onGameResume() {
        if (crashCatch != null) {
            crashCatch.callGameResume();
        }
    }


    /**
     * 游戏不可见
     */
    @Override
    public void onGamePause() {
        if (crashCatch != null) {
            crashCatch.callGamePause();
        }
    }


    /**
     * 游戏退出
     */
    @Override
    public void onGameExit(boolean gameUrl) {
        if (crashCatch != null) {
            crashCatch.callGameExit(gameUrl);
        }
    }

    //
    // 初始化插件
    //
    public void initPlugin(WLPluginInstallListener listener) {
        if (successResult != null) {
            Log.i(TAG, "initPlugin already done！");
        } else if (installing) {
            Log.w(TAG, "initPlugin ing...,please wait");
        } else {

            // installing is set before install is called so a second initPlugin during the attempt
            // is turned away; the callback and handleInstallFailure clear it. installCount counts
            // every attempt, retries included.
            installing = true;
            installCount++;
            Log.v(TAG, "start install GamePlugin,current install count=" + installCount);

            // 获取插件
            plugin = pluginManager.getPlugin("wl_catchcrash");

            // The callback is created once and reused, so the listener passed on later calls is
            // ignored in favour of the first one.
            if (installCallback == null) {
                installCallback = new PluginInstallCallback(listener);
            }
            pluginManager.install("wl_catchcrash", installCallback, null);
        }

    }


    /**
     * 添加延时任务
     *
     * @param task
     */
    public void addPendingTask(TaskRunnable task) {
        // Recreates the list if it was set to null; offering under the list's lock keeps this from
        // interleaving with the drain in the success callback, which sorts and polls under the
        // same lock.
        if (delayedTasks == null) {
            delayedTasks = new LinkedList<TaskRunnable>();
        }
        Log.i(TAG, "off to task:" + task.getName());
        synchronized (delayedTasks) {
            this.delayedTasks.offer(task);
        }
    }


    /**
     * 插件安装回调
     */
    public class PluginInstallCallback extends PluginInstallListener {

        /**
         * Listener from the first initPlugin call; gets the success result here or the final
         * failure through handleInstallFailure.
         */
        public WLPluginInstallListener listener;

        public PluginInstallCallback(WLPluginInstallListener listener) {
            this.listener = listener;
        }

        @Override
        public void onInitSuccess(PluginInstallResult result) {
            super.onInitSuccess(result);
            // Cleared first, so the early return below also leaves the plugin free for a new
            // initPlugin attempt.
            installing = false;

            try {
                // 获取相关类初始化
                Application application = plugin.getApplication();
                Log.i(TAG, "pluginApplication---->" + application);
                // A null plugin Application is reported with action 6021 and ends here without
                // calling the listener or handleInstallFailure, so no retry is scheduled.
                if (application == null) {
                    PluginReporter.sendPluginAction2Server(CrashCatchPlugin.this.application, 6021, "mCrashPlugin的Application是null");
                    return;
                }
                // 获取实例
                final CrashCatchHandle crashCatchHandle = ((CrashCatchHandle) (application));
                // An existing crashCatch is kept, so a later successful callback doesn't replace
                // the instance that queued tasks and lifecycle calls already use.
                if (crashCatch == null) {
                    crashCatch = crashCatchHandle.getCrashCatch();
                }
                // Filled before the runnable below reads it and before the listener receives it.
                successResult = WLUtils.toInstallResult(result);
                successResult.installResultCode = 110;
                successResult.currentVersion = plugin.getVersionCode();
                successResult.extraMsg = "install success！";
                successResult.channel = channel;
                successResult.installCount = installCount;

                // The listener call after AsyncTask.run is not ordered against the report and the
                // queued tasks by anything in this method.
                AsyncTask.run(new Runnable() {
                    @Override
                    public void run() {
                        // 获取容器SDK信息
                        Log.v(TAG, "------contanierSdkVersion------");
                        GameService.getInstance().getContainerVerName2();
                        GameService.getInstance().getContainerVerCode2();

                        // 获取插件版本
                        pluginBaseVersion = crashCatchHandle.getPluginBaseVersionCode();
                        String pluginVerName = crashCatchHandle.getPluginVersion();
                        String versionCode = plugin.getVersionCode();
                        String versionName = plugin.getVersionName();
                        Log.d(TAG, "------FenlaLiaVersion------>" +
                                "pluginBaseVersionCode=" + pluginBaseVersion +
                                ",pluginVersionName=" + pluginVerName +
                                ",versionName=" + versionName +
                                ",versionCode=" + versionCode);

                        // 获取崩溃捕获相关参数
                        String crashVerName = crashCatch.getCrashCatchSDKVersion();
                        String crashVerCode = crashCatch.getCrashCatchSDKVersionCode();
                        String wlCrashVersion = crashCatch.getWLCrashVersion();
                        Log.d(TAG, "------CrashCatchVersion------>" +
                                "crashCatchVerName=" + crashVerName +
                                ",crashCatchVerCode=" + crashVerCode +
                                ",wlCrashVersion=" + wlCrashVersion);

                        // 上报安装结果
                        PluginReporter.reportInstallResult(CrashCatchPlugin.this.application, successResult.installResultCode, successResult, false, true);

                        // 处理延时任务
                        Logger.log(TAG, "delayTaskList size：" + delayedTasks.size());
                        // Sorting needs TaskRunnable to be Comparable; the list is then polled
                        // until empty while holding the lock addPendingTask also takes.
                        synchronized (delayedTasks) {
                            Collections.sort(delayedTasks);
                            while (!delayedTasks.isEmpty()) {
                                TaskRunnable task = delayedTasks.poll();
                                if (task != null) {
                                    Log.i(TAG, "run task ：" + task.getName());
                                    task.run();
                                }
                            }
                        }
                    }
                }, 101);
                if (listener != null) {
                    listener.installPluginResult(successResult);
                }
            } catch (Exception e) {
                // Any exception above becomes a result with code 120 and error -1020 carrying the
                // stack trace, and it goes through the same retry handling as a reported failure.
                String errMsg = WLUtils.getStackTrace(e);
                Log.e(TAG, "installsuccess but has exception：" + errMsg);

                WLPluginInstallResult result1 = new WLPluginInstallResult("wl_catchcrash");
                result1.installResultCode = 120;
                result1.currentVersion = plugin.getVersionCode();
                result1.errorCode = -1020;
                result1.channel = channel;
                result1.extraMsg = "install fail: " + errMsg;
                handleInstallFailure(CrashCatchPlugin.this, result1, listener);


            }
        }

        @Override
        public void onInitFailure(PluginInstallResult result) {
            // The manager's own errorCode is kept and the whole result is serialized to JSON in
            // extraMsg; installResultCode is 120, as in the exception path.
            super.onInitFailure(result);
            WLPluginInstallResult result1 = WLUtils.toInstallResult(result);
            result1.installResultCode = 120;
            result1.currentVersion = plugin.getVersionCode();
            result1.errorCode = result.errorCode;
            result1.channel = channel;
            result1.extraMsg = WLUtils.toJson(result);
            handleInstallFailure(CrashCatchPlugin.this, result1, listener);
        }
    }


    /**
     * Counts installCount up to 3 as retryable. Those failures are reported with 121 and
     * PluginInstallTask is posted to the main handler 1000 ms later. From a count of 4, failResult
     * is kept, reported with the result's own code and given to the listener.
     */
    public static void handleInstallFailure(CrashCatchPlugin plugin, WLPluginInstallResult result, WLPluginInstallListener listener) {
        // installing is cleared so a later initPlugin isn't rejected as already running. Example:
        // with installCount 1, 2 or 3 a failure schedules a retry; at 4 the result is final.
        result.installCount = plugin.installCount;
        plugin.installing = false;
        if (plugin.installCount <= 3) {
            Log.v(TAG, Thread.currentThread().getName() + " install fail will retry,current install count=" + plugin.installCount);
            PluginReporter.reportInstallResult(plugin.application, 121, result, false, true);
            PluginInstallTask task = new PluginInstallTask(plugin, listener);
            PluginReporter.mainHandler.postDelayed(task, 1000);
        } else {
            Log.w(TAG, Thread.currentThread().getName() + " install fail,already install count=" + plugin.installCount + " max install count=" + 3);
            plugin.failResult = result;
            PluginReporter.reportInstallResult(plugin.application, result.installResultCode, result, false, true);
            if (listener != null) {
                listener.installPluginResult(result);
            }
        }
    }
}
