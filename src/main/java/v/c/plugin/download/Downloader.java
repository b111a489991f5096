/*
 * Fetches a URL with optional parameters, reporting a DownloadResponse or an exception through a
 * callback.
 */
package v.c.plugin.download;

import java.util.Map;

public interface Downloader {

    void download(String url, Map<String, String> params, ResultCallback2 callback);

    interface ResultCallback2 {
        void onSuccess(DownloadResponse response);

        void onError(Exception e);
    }
}
