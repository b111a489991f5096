/*
 * Receives the result of saving a downloaded remote plugin file for a RemotePluginManager owner,
 * keeping the download's own error code and URL for reporting.
 */
package app.module.impl;

import android.util.Log;

import com.eldanex.gamesdk.entity.RemotePluginInfo;

import plugin.listener.PluginLoadCallback;

import java.io.File;

/**
 * 远端插件保存的回调监听
 *
 */
public class RemotePluginSaveCallback implements PluginLoadCallback {
    public final int errorCode;
    public final String url;
    public final RemotePluginManager owner;

    public RemotePluginSaveCallback(RemotePluginManager owner, int errorCode, String url) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.url = url;
    }
    @Override
    public void onSuccess(File savedFile, RemotePluginInfo remotePluginInfo) {
        // On success, the saved file's absolute path is recorded on the info before the owner's
        // load listener is told.
        remotePluginInfo.setLocalPath(savedFile.getAbsolutePath());
        owner.loadListener.onDownloadSuccess(remotePluginInfo);
    }
    @Override
    public void onFailure(int errorCode, String errorInfo) {
        Log.w(RemotePluginManager.TAG,
                "check SaveRemotePluginFile fail,code=" + errorCode + "\n"
                        + "message=" + errorInfo + "\n"
                        + "will return downErrorCodeCode & downErrorMessage");
        // A save failure is only logged with its own code; the listener receives the stored
        // download code, the url joined to owner.downloadDir, and the owner's retry count.
        owner.loadListener.onDownloadFailed(this.errorCode, url + ",url=" + owner.downloadDir, owner.retryCounter.retryCount);
    }
}
