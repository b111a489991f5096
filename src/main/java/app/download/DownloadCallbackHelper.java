package app.download;

/** Default answers for DownloadCallback2 implementations. */
public final class DownloadCallbackHelper {
    private DownloadCallbackHelper() {
    }

    /** No cached copy is trusted: the download goes on. */
    public static boolean isSizeValid(DownloadCallback2 callback, String url, long totalSize) {
        return false;
    }
}
