package plugin.listener;

import com.eldanex.gamesdk.entity.RemotePluginInfo;

/**
 * Progress and result of the remote plug-in download.
 */
public interface PluginTag {
    void tryAgain(int retryCount);

    void downloadProgress(float progress);

    void onDownloadSuccess(RemotePluginInfo info);

    void onDownloadFailed(int errorCode, String msg, int retryCount);
}
