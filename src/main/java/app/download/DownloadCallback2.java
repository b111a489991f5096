package app.download;

import java.io.File;

/**
 * Hears one DownloadTask2. Progress, pause, success and failure arrive on the main thread;
 * isSizeValid and checkFile are asked on the download thread.
 */
public interface DownloadCallback2 {
    int ERROR_CANCELLED = 1;
    int ERROR_NETWORK = 2;
    int ERROR_NO_SPACE = 3;
    int ERROR_CHECK = 4;
    int ERROR_UNKNOWN = 5;
    int ERROR_TIMEOUT = 6;

    void onProgress(long pos, long total);

    void onPaused(long pos);

    void onSuccess(File file);

    void onFail(int errorCode, long pos);

    /** Told the full size (-1 if unknown) once the server answers, on the download thread. */
    default void onTotalSize(long totalSize) {
    }

    /** Checks the finished file; false fails the download with ERROR_CHECK and deletes it. */
    default boolean checkFile(File file) {
        return true;
    }

    /**
     * Told the full size once the server answers; true means the file on disk is already the whole
     * download (the callback has dealt with it) and nothing more is fetched.
     */
    default boolean isSizeValid(String url, long totalSize) {
        return DownloadCallbackHelper.isSizeValid(this, url, totalSize);
    }
}
