package com.netease.android.cloudgame.network;

import android.content.Context;
import android.text.TextUtils;

import com.netease.android.cloudgame.application.CGApp;

import app.log.Logger;
import app.task.TaskExecutor;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Learns the size of a download with a HEAD request and keeps it in the prefs file
 * "content_length_file", keyed by URL, for later checks of a finished file.
 */
public final class ContentLengthCache {
    private static final String TAG = "ContentLengthCache";
    private static final String PREFS = "content_length_file";
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .callTimeout(15, TimeUnit.SECONDS)
            .build();

    private ContentLengthCache() {
    }

    public static void fetchContentLength(String url) {
        fetchContentLength(url, null);
    }

    /** Fetches in the background; then runs callback, if any, on the main thread, whatever the outcome. */
    public static void fetchContentLength(final String url, final Function0<Unit> callback) {
        TaskExecutor.execute(() -> {
            if (!TextUtils.isEmpty(url)) {
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).head().build()).execute()) {
                    String header = response.header("Content-Length");
                    long length = header == null ? -1 : Long.parseLong(header.trim());
                    if (response.isSuccessful() && length >= 0) {
                        CGApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                                .edit().putLong(url, length).apply();
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, "content length of " + url + " unknown: " + e);
                }
            }
            if (callback != null) {
                CGApp.postToMainThread(callback::invoke);
            }
        }, null);
    }
}
