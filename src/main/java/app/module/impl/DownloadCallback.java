package app.module.impl;

import com.eldanex.gamesdk.entity.RemotePluginInfo;

import java.io.File;

import plugin.listener.PluginLoadCallback;
import plugin.listener.PluginTag;

public class DownloadCallback implements PluginLoadCallback {

    public final RemotePluginManager owner;

    public DownloadCallback(RemotePluginManager o){
        owner = o;
    }

    /**
     * Stores the downloaded file's absolute path on info before passing it on. The manager's
     * loadListener receives it.
     */
    @Override
    public void onSuccess(File patchFile, RemotePluginInfo info) {

        String localPath = patchFile.getAbsolutePath();
        info.setLocalPath(localPath);
        PluginTag observer = owner.loadListener;
        observer.onDownloadSuccess(info);
    }
    @Override
    public void onFailure(int errorCode, String errorMsg) {
        RemotePluginManager.onDownloadError(owner, errorCode,errorMsg);
    }
}
