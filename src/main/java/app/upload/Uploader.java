/*
 * Uploads one file per call to a bucket and reports success, failure and percent sent through a
 * Callback. upload checks the file, builds the URL and request and enqueues it on the shared
 * client; ProgressBody streams the file and reports progress while OkHttp writes the request, and
 * the enqueued callback turns the reply into onSuccess or onFailure.
 */
package app.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiPaths;

/**
 * Sends files to one bucket of the file store, each under a token the game API issued for it
 * (header Upload-Token), as POST /upload/{bucket}/{object}. The store answers {"url": ...}; a
 * refusal is {"errcode", "errmsg"}. The callback is told on the network thread.
 */
public final class Uploader {
    public interface Callback {
        void onSuccess(String filePath, String url);

        void onFailure(String filePath, int code, String errMsg);

        void onProgress(String filePath, int progress);
    }

    public final String bucket;
    /** Whether the stored file may be read by anyone who has its URL. */
    public final boolean isPublic;
    private final OkHttpClient http;

    Uploader(String bucket, boolean isPublic, OkHttpClient http) {
        this.bucket = bucket;
        this.isPublic = isPublic;
        this.http = http;
    }

    public void upload(String filePath, String token, Callback callback) {
        File file = new File(filePath);
        // A missing path or a directory fails at once with code -1, on the caller's thread rather
        // than OkHttp's.
        if (!file.isFile()) {
            callback.onFailure(filePath, -1, "no such file: " + filePath);
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Extension after the last dot, lower-cased: "Photo.JPG" gives "jpg", and a name with no
        // dot gives "" and so no suffix.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        // The object name is a random UUID plus the extension, so the stored name does not depend
        // on the local file name; public is sent as "true" or "false".
        HttpUrl url = HttpUrl.get(ApiPaths.url("/upload/")).newBuilder()
                .addPathSegment(bucket)
                .addPathSegment(UUID.randomUUID() + (ext.isEmpty() ? "" : "." + ext))
                .addQueryParameter("public", String.valueOf(isPublic))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("Upload-Token", token)
                .post(new ProgressBody(file, contentType(ext), filePath, callback))
                .build();
        http.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors report -1; a null message becomes the text "null".
                callback.onFailure(filePath, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A null body parses as an empty object, which then takes the failure branch.
                    JSONObject reply = new JSONObject(body == null ? "{}" : body.string());
                    // Success needs both a 2xx status and a url key; otherwise errcode and errmsg
                    // come from the reply, falling back to the HTTP status code and message.
                    if (response.isSuccessful() && reply.has("url")) {
                        callback.onSuccess(filePath, reply.getString("url"));
                    } else {
                        callback.onFailure(filePath, reply.optInt("errcode", response.code()), reply.optString("errmsg", response.message()));
                    }
                } catch (IOException | JSONException e) {
                    // A body that is not JSON ends up here, reported with the HTTP status.
                    callback.onFailure(filePath, response.code(), String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static MediaType contentType(String ext) {
        // Only png, jpg and jpeg get an image type; any other extension, the empty one included,
        // is sent as raw bytes.
        switch (ext) {
            case "png":
                return MediaType.get("image/png");
            case "jpg":
            case "jpeg":
                return MediaType.get("image/jpeg");
            default:
                return MediaType.get("application/octet-stream");
        }
    }

    /** The file's bytes, telling the callback the percent sent as it goes. */
    private static final class ProgressBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final String filePath;
        private final Callback callback;

        ProgressBody(File file, MediaType type, String filePath, Callback callback) {
            this.file = file;
            this.type = type;
            this.filePath = filePath;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // At least 1 so an empty file does not divide by zero; its first read returns -1, so
            // no progress is reported for it.
            long total = Math.max(1, file.length());
            long sent = 0;
            int percent = -1;
            byte[] buf = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buf)) >= 0) {
                    sink.write(buf, 0, n);
                    sent += n;
                    int now = (int) (sent * 100 / total);
                    // Reports only when the whole percent changes; a 20000-byte file read in
                    // 8192-byte chunks reports 40, 81 and 100.
                    if (now != percent) {
                        percent = now;
                        callback.onProgress(filePath, percent);
                    }
                }
            }
        }
    }
}
