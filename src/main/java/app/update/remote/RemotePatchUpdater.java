/*
 * Downloads a patch from the path in a WLPatchPluginUpdate and, when the download finishes, hands
 * it to PatchUpdateTask to apply or roll back. update and rollback differ only in the rollback
 * flag they store. Both save their arguments into public fields that the download listener and
 * PatchUpdateTask read later, so one instance serves one update at a time. A failed download is
 * retried once: at once if the network is up, otherwise after 5000 ms. A second failure is
 * reported as a failed action and to the listener as error 107.
 */
package app.update.remote;

import android.app.Application;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.obrevo.file_downloader.Progress;
import com.obrevo.file_downloader.download.FileDownload;
import com.eldanex.gamesdk.WLCGConfig;
import com.eldanex.gamesdk.entity.PluginDownloadResult;
import com.eldanex.gamesdk.entity.PluginUpdateAction;
import com.eldanex.gamesdk.entity.WLPatchPluginUpdate;
import com.eldanex.gamesdk.entity._enum.PluginActionStateEnum;
import com.eldanex.gamesdk.entity._enum.PluginUpdateTypeEnum;

import java.io.File;

import plugin.listener.PartDownloadListener;
import plugin.listener.PluginUpdateListener;
import app.module.ModuleMarkerH;
import app.module.ServiceRegistry;
import app.module.impl.UpdateActionProvider;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.PluginReporter;
import app.plugin.util.WLUtils;
import app.update.AbstractPatchUpdater;
import app.update.PluginUpdateHelper;
import app.update.RetryCounter;
import plugin.task.TaskExecutor;

/**
 * 远程补丁升级器（会下载补丁）
 */
public class RemotePatchUpdater extends AbstractPatchUpdater {
    /**
     * With a limit of 1, each instance makes at most two download attempts. The counter is never
     * reset, so later calls on the same instance get no retries.
     */
    public RetryCounter retryCounter = new RetryCounter(1);
    public Application app;
    public AgilePlugin plugin;
    public WLPatchPluginUpdate updateInfo;
    public PluginUpdateListener listener;
    public String downloadKey;
    public String patchPath;
    public boolean rollback;
    /**
     * Reused for the failure report here and for the success report in PatchUpdateTask; the
     * constructor fixes its type to patch update.
     */
    public PluginUpdateAction updateAction;

    public RemotePatchUpdater() {
        this.logTag = LogTag.buildLogTag("remotePatchUpdate");
        // A registered provider must also be an UpdateActionProvider, or the cast throws
        // ClassCastException. If none is registered, a bare PluginUpdateAction is used.
        ModuleMarkerH protocol = ServiceRegistry.get(ModuleMarkerH.class);
        if(protocol!=null){
            Application pluginContext = WLCGConfig.getInstance().getHostApplication();
            updateAction = ((UpdateActionProvider) protocol).buildUpdateAction(pluginContext);
        }else{
            Log.e(logTag,"从GetPluginUpdateActionProtocol获取PluginUpdateAction失败，尝试new一个！");
            updateAction = new PluginUpdateAction();
        }
        updateAction.setType(PluginUpdateTypeEnum.PATCH_UPDATE.value);
    }

    @Override
    public void update(Application application, AgilePlugin pluginInfo, WLPatchPluginUpdate updateInfo, PluginUpdateListener listener) {
        Logger.i(logTag,"this plugin update by [RemotePatchPluginUpdater]");
        String downloadKey = buildDownloadKey(updateInfo);
        // At this point the patch path is the download source. PatchUpdateTask later points a
        // clone of updateInfo at the local file.
        String path = updateInfo.getPatchPath();
        saveParams(application, pluginInfo, updateInfo, listener, downloadKey, path, false);
        // saveParams must run first, because downloadPlugin and its callbacks read the key, path
        // and other saved fields.
        downloadPlugin();
    }

    @Override
    public void rollback(Application application, AgilePlugin pluginInfo, WLPatchPluginUpdate updateInfo, PluginUpdateListener listener) {
        Logger.i(logTag,"this plugin rollback by [RemotePatchPluginUpdater]");
        String downloadKey = buildDownloadKey(updateInfo);
        String path = updateInfo.getPatchPath();
        saveParams(application, pluginInfo, updateInfo, listener, downloadKey, path, true);
        downloadPlugin();
    }

    /**
     * The "patch_" prefix keeps this key apart from RemoteWholeUpdater's "whole_" key for the same
     * path.
     */
    private String buildDownloadKey(WLPatchPluginUpdate updateInfo) {
        return "patch_"+updateInfo.getPatchPath();
    }

    private void saveParams(Application application, AgilePlugin pluginInfo, WLPatchPluginUpdate updateInfo,
                            PluginUpdateListener listener, String downloadKey, String pluginPath, boolean isRollback) {
        this.app = application;
        this.plugin = pluginInfo;
        this.updateInfo = updateInfo;
        this.listener = listener;
        this.downloadKey = downloadKey;
        this.patchPath = pluginPath;
        this.rollback = isRollback;
    }

    /**
     * 下载插件
     */
    public final void downloadPlugin() {
        // Every call, retries included, registers a new listener under the same key before save()
        // and start().
        Logger.i(logTag, "start downPatchPlugin," + retryCounter.retryCount);
        FileDownload.getInstance().request(downloadKey,patchPath)
                .register(new PartDownloadListener(downloadKey) {

                    @Override
                    public void onFinish(Object patchFile, Progress progress) {
                        // The finished file arrives as an Object and is cast to File. Applying it
                        // is submitted to TaskExecutor instead of being done inside this callback.
                        File newPatchFile = (File) patchFile;
                        super.onFinish(progress);
                        //文件下载完毕，现在进行升级
                        TaskExecutor.submit2(new PatchUpdateTask(RemotePatchUpdater.this, this, newPatchFile), 101);
                    }

                    @Override
                    public void onError(final Progress progress) {
                        super.onError(progress);
                        // 检查是否允许重试
                        if (retryCounter.canRetry()) {
                            retryCounter.recordRetry();
                            final Runnable task = new Runnable() {
                                @Override
                                public void run() {
                                    downloadPlugin();
                                }
                            };
                            // With the network up, the retry runs synchronously inside this
                            // callback. Otherwise it is posted once to PluginReporter's main
                            // handler for 5000 ms later, and the network is not checked again
                            // then.
                            if (WLUtils.isNetworkConnected(app)) {
                                Log.i(logTag, "will retry download,current retry download count = " + retryCounter.retryCount);
                                task.run();
                            } else {
                                Log.i(logTag, "network is not connected,will retry download after 5000ms,current retry download count = " + retryCounter.retryCount);
                                // 等待5000ms重试一次
                                PluginReporter.mainHandler.postDelayed(task, 5000);
                            }
                        } else {
                            Log.w(logTag, "stop!already retry download count = " + retryCounter.retryCount);
                            // The message includes the stack trace of progress.exception and
                            // becomes the listener's extraMsg, with error code 107.
                            PluginDownloadResult downloadResult = new PluginDownloadResult();
                            downloadResult.setPluginName(plugin.getPluginName());
                            downloadResult.setMessage("补丁["+patchPath+"]下载失败：\n"+WLUtils.getStackTrace(progress.exception));
                            downloadResult.setUpdateBase(updateInfo);
                            downloadResult.setRetryDownloadCount(retryCounter.retryCount);
                            updateAction.resetAllState();
                            updateAction.setUploadState(PluginActionStateEnum.FAIL.value);
                            updateAction.setMsg(WLUtils.toJson(downloadResult));
                            PluginReporter.reportPluginUpdateAction(app,updateAction,true,true);
                            PluginUpdateHelper.notifyUpdateFailed(updateInfo,plugin, 107,downloadResult.getMessage(), listener);
                        }
                    }
                }).save().start();
    }

}
