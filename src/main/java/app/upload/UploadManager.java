/*
 * Caches one Uploader per bucket and visibility, all sharing one OkHttpClient. getUploader builds
 * the key ("avatar" and true give "avatar#public") and creates the uploader on first request; it
 * is synchronized so concurrent callers get the same instance.
 */
package app.upload;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/** The uploaders of the app, one for each bucket and visibility, sharing one HTTP client. */
public final class UploadManager {
    public static final UploadManager INSTANCE = new UploadManager();

    private final OkHttpClient http = new OkHttpClient();
    private final Map<String, Uploader> uploaders = new HashMap<>();

    private UploadManager() {
    }

    public synchronized Uploader getUploader(String bucket, boolean isPublic) {
        String key = bucket + (isPublic ? "#public" : "#private");
        Uploader uploader = uploaders.get(key);
        if (uploader == null) {
            uploader = new Uploader(bucket, isPublic, http);
            uploaders.put(key, uploader);
        }
        return uploader;
    }
}
