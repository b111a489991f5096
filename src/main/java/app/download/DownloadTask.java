package app.download;

/** A file download that can be started, paused, resumed and cancelled; see DownloadTask2. */
public interface DownloadTask {
    void start(DownloadRequest request);

    void pause();

    void resume();

    void cancel();

    void release();
}
