/*
 * Runs after a whole-package download finishes. It reports the download as successful using the
 * owning RemoteWholeUpdater's details, hands the downloaded file to a new whole-package updater
 * for update or rollback, and then deletes the file. All its state comes from the owner's public
 * fields, which saveParams filled before the download started.
 */
package app.update.remote;

import android.util.Log;

import com.eldanex.gamesdk.entity.PluginDownloadResult;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.entity._enum.PluginActionStateEnum;

import java.io.File;

import app.patch.model.Side;

import plugin.listener.PartDownloadListener;
import app.module.ServiceRegistry;
import app.plugin.util.PluginReporter;
import app.plugin.util.WLUtils;
import app.update.AbstractWholeUpdater;
import app.update.GameLifecycleListener;
import app.plugin.localupdate.LocalWholePluginUpdater;

public class WholeUpdateTask implements Runnable{
    public final RemoteWholeUpdater owner;

    public final PartDownloadListener downloadListener;

    public final File file;

    public WholeUpdateTask(RemoteWholeUpdater owner, PartDownloadListener downloadListener, File file) {
        this.owner = owner;
        this.downloadListener = downloadListener;
        this.file = file;
    }

    @Override
    public void run() {
        // The retry count shows how many retries came before this success: 0 or 1 with the owner's
        // limit of one.
        PluginDownloadResult downloadResult = new PluginDownloadResult();
        downloadResult.setPluginName(owner.plugin.getPluginName());
        downloadResult.setMessage("整包["+owner.pluginPath+"]下载完成");
        downloadResult.setUpdateBase(owner.updateInfo);
        downloadResult.setRetryDownloadCount(owner.retryCounter.retryCount);
        // The owner's shared action object is reset first so that state left from an earlier
        // report does not mix into this success report.
        owner.updateAction.resetAllState();
        owner.updateAction.setUploadState(PluginActionStateEnum.SUCCESS.value);
        owner.updateAction.setMsg(WLUtils.toJson(downloadResult));
        PluginReporter.reportPluginUpdateAction(owner.app, owner.updateAction, true, true);

        //整包下载完毕后，开始升级
        AbstractWholeUpdater updater = Side.LOCAL.ordinal() != 0 ? new RemoteWholeUpdater() : new LocalWholePluginUpdater();
        ServiceRegistry.register(GameLifecycleListener.class, updater);
        // A clone is used so the owner's updateInfo keeps the remote plugin path while the copy
        // points at the downloaded file.
        WLPluginUpdate newUpdateInfo = owner.updateInfo.cloneOne();
        newUpdateInfo.setPluginPath(file.getAbsolutePath());
        if (owner.rollback) {
            updater.rollback(owner.app, owner.plugin, newUpdateInfo, owner.listener);
        } else {
            updater.update(owner.app, owner.plugin, newUpdateInfo, owner.listener);
        }
        //删除缓存文件
        boolean ret = file.delete();
        Log.v(downloadListener.logTag,"update success,delete cache newPluginFile:"+ret);
    }
}
