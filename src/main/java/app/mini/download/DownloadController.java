package app.mini.download;

public interface DownloadController<T> {
    void start(T data, String destFilePath,boolean z);
    boolean isCompleted();
    boolean isRunning();
    void setListener(VideoData videoData);
}
