/*
 * Runs a local update or rollback of a whole plugin, not a patch. Both entry points lead into
 * performUpdate, which validates the request, picks one of two runnables and runs it either as a
 * background task or on the calling thread. The mock runnable copies and checks the file itself.
 * The other route puts a local info provider and a local-file downloader into shared static fields
 * and then builds a PluginUpdateTask.
 */
package app.plugin.localupdate;

import android.app.Application;
import android.content.res.Resources;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.netease.android.cloudgame.plugin.R;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.listener.WLPluginUpdateListener;

import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.WLUtils;
import app.update.AbstractWholeUpdater;
import app.update.PluginUpdateHelper;
import plugin.task.TaskExecutor;
import plugin.upgrade.UpdateApis;
import v.c.plugin.download.HttpDownloader;

/**
 * @desc 下载插件后的文件类型（非补丁文件）的更新器
 */
public class LocalWholePluginUpdater extends AbstractWholeUpdater {

    public LocalWholePluginUpdater() {
        logTag = LogTag.buildLogTag("localWholeUpdate");
    }

    @Override
    public void update(Application application, AgilePlugin bundle, WLPluginUpdate pluginUpdate, WLPluginUpdateListener listener) {
        Log.v(logTag, "plugin update by [LocalWholePluginUpdater]");
        performUpdate(application, bundle, pluginUpdate, false, listener);
    }

    @Override
    public void rollback(Application application, AgilePlugin bundle, WLPluginUpdate pluginUpdate, WLPluginUpdateListener listener) {
        Log.v(logTag, "plugin rollback by [LocalWholePluginUpdater]");
        performUpdate(application, bundle, pluginUpdate, true, listener);
    }

    public final void performUpdate(Application application, AgilePlugin bundle, WLPluginUpdate pluginUpdate, boolean isRollback, final WLPluginUpdateListener listener) {
        // Updates let validation wait on the current thread; rollbacks pass false.
        boolean currentThreadWaiting = !isRollback;
        if (PluginUpdateHelper.validateUpdate(application, pluginUpdate, bundle, currentThreadWaiting, listener)) {

            //本地更新用于调试，可以是多样的，可自定义通过配置参数的方式来执行不同的更新线路
            boolean mockAliLogicRunnable = false;
            //获取测试用更新Runnable配置
            try {
                // A missing resource is only printed, and the flag stays false.
                mockAliLogicRunnable = application.getResources().getBoolean(R.bool.mock_ali_logic_runnable);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            //用mock走回滚逻辑
            if (isRollback) {
                Log.i(logTag, "is rollback will use mockAliLogic!");
                mockAliLogicRunnable = true;
            }

            Log.v(logTag, "will use mockAliLogicRunnable [" + (mockAliLogicRunnable) + "]");
            //本地文件更新
            Runnable runnable;
            if (mockAliLogicRunnable) {
                runnable = new MockAliLogicRunnable(bundle, pluginUpdate, listener);
            } else {
                // These process-wide static fields are set before the task is built, and nothing
                // here puts the earlier values back afterwards.
                UpdateApis.api = new UpdateInfoProvider(pluginUpdate);
                HttpDownloader.httpDownloader = new LocalFileHttpClient();
                runnable = new PluginUpdateTask(bundle, pluginUpdate, listener);
            }

            // A call from the main thread is handed to TaskExecutor so the file work runs off that
            // thread. Any other thread runs the update itself and returns only when it has
            // finished.
            if (WLUtils.isMainThread()) {
                Logger.info(logTag, "in main thread,will run in AsyncTask!");
                //强制异步任务执行
                TaskExecutor.submit2(runnable, 101);
            } else {
                Logger.info(logTag, "not in main thread,will run in this thread!");
                runnable.run();
            }
        }
    }
}
