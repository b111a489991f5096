package plugin.listener;

import com.eldanex.gamesdk.entity.RemotePluginInfo;

/**
 * Progress and result of the remote plug-in download.
 */
public interface PluginTag {
    /** A listener that only needs the result keeps these two as they are. */
    default void tryAgain(int retryCount) {
    }

    default void downloadProgress(float progress) {
    }

    void onDownloadSuccess(RemotePluginInfo info);

    void onDownloadFailed(int errorCode, String msg, int retryCount);
}
