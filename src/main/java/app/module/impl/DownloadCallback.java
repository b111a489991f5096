package app.module.impl;

import com.eldanex.gamesdk.entity.RemotePluginInfo;

import java.io.File;

import plugin.listener.PluginLoadCallback;

public class DownloadCallback implements PluginLoadCallback {

    public final RemotePluginManager.DownloadOwner owner;

    public DownloadCallback(RemotePluginManager.DownloadOwner o){
        owner = o;
    }

    /**
     * Stores the downloaded file's absolute path on info before passing it on. The manager's
     * resultListener must be a PluginInfoResultListener, or the cast throws.
     */
    @Override
    public void onSuccess(File patchFile, RemotePluginInfo info) {

        String localPath = patchFile.getAbsolutePath();
        info.setLocalPath(localPath);
        PluginInfoResultListener observer = (PluginInfoResultListener) owner.manager.resultListener;
        observer.onResult(info);
    }
    @Override
    public void onFailure(int errorCode, String errorMsg) {
        RemotePluginManager.onDownloadError(owner.manager, errorCode,errorMsg);
    }
}
