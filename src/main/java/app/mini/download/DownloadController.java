/*
 * Starts picture and lite-video downloads, reports their state and attaches listeners; T is the
 * URL or name type.
 */
package app.mini.download;

import android.content.Context;

public interface DownloadController<T> {
    void downloadPic(Context context, T urlOrName, String gameCode, boolean isMobile);
    void downloadLiteVideo(Context context, VideoData videoData);
    void start(T data, String destFilePath,boolean z);
    boolean isCompleted();
    boolean isRunning();
    void setListener(VideoData videoData);
}
