/*
 * Downloads an image URL on a new background thread into the share folder of the cache directory.
 * The saved File, or a failure, is reported to the callback on the main handler.
 */
package com.netease.android.cloudgame.enhance.share;

import com.netease.android.cloudgame.application.CGApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.context.AppContextHolder;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches a picture that a share names by URL into the cache, for the share to send as a file. */
public final class ShareImpl {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private ShareImpl() {
    }

    public static void loadImage(String url, ShareStruct.ResultCallback callback) {
        new Thread(() -> {
            File dir = new File(AppContextHolder.getContext().getCacheDir(), "share");
            // The file name comes from the URL's hash, so fetching the same URL again overwrites
            // the same file.
            File file = new File(dir, Integer.toHexString(url.hashCode()) + ".img");
            try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    // Here the failure code is the HTTP status; an exception below gives -1
                    // instead.
                    CGApp.getMainHandler().post(() -> callback.onFail(response.code(), "http " + response.code()));
                    return;
                }
                dir.mkdirs();
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    // Copies until read signals end of stream with -1.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                CGApp.getMainHandler().post(() -> callback.onSuccess(file));
            } catch (IOException | RuntimeException e) {
                // String.valueOf turns a null exception message into the text "null".
                CGApp.getMainHandler().post(() -> callback.onFail(-1, String.valueOf(e.getMessage())));
            }
        }, "ShareImpl").start();
    }
}
