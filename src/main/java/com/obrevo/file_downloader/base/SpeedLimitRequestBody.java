/*
 * Throttles an OkHttp upload. writeTo puts the real body's output through a buffer over a
 * forwarding sink, which passes bytes on in 512-byte slices and counts them. Once a window's quota
 * is reached, it sleeps out the rest of that second. The buffer is flushed at the end so that its
 * remaining bytes also pass through the throttle.
 */
package com.obrevo.file_downloader.base;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body so that it is written at most {@link #mSpeedByte} bytes a second, in the
 * one-second windows {@link SpeedLimitResponseBody} reads in.
 */
public class SpeedLimitRequestBody extends RequestBody {
    public static String TAG = "SpeedLimitRequestBody";
    public RequestBody mRequestBody;
    /**
     * 速度 字节/秒
     */
    public long mSpeedByte;

    public SpeedLimitRequestBody(long mSpeedByte, RequestBody requestBody) {
        this.mRequestBody = requestBody;
        this.mSpeedByte = mSpeedByte;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    /**
     * mSpeedByte is read again for every slice rather than copied when writeTo starts.
     */
    public void setSpeedByte(long speedByte) {
        Log.d(TAG, "body setSpeedByte: " + speedByte);
        this.mSpeedByte = speedByte;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each writeTo call builds a new forwarding sink, so the window counters start fresh every
        // time the body is written.
        BufferedSink limited = Okio.buffer(sink(sink));
        mRequestBody.writeTo(limited);
        limited.flush();
    }

    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            long cacheTotalBytesWritten;
            long cacheStartTime;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                while (byteCount > 0) {
                    // A start time of 0 means no window is open, so the first slice after a reset
                    // opens a new one.
                    if (cacheStartTime == 0) {
                        cacheStartTime = SystemClock.uptimeMillis();
                    }
                    long chunk = Math.min(512, byteCount);
                    super.write(source, chunk);
                    byteCount -= chunk;
                    cacheTotalBytesWritten += chunk;
                    long spendTime = SystemClock.uptimeMillis() - cacheStartTime;
                    // Example: at 2048 bytes a second the fourth 512-byte slice reaches the quota;
                    // if the window has taken 200 ms the thread sleeps 800 ms, then both counters
                    // reset. A window longer than a second resets without sleeping.
                    if (cacheTotalBytesWritten >= mSpeedByte) {
                        if (spendTime <= 1000) {
                            SystemClock.sleep(1000 - spendTime);
                        }
                        cacheStartTime = 0;
                        cacheTotalBytesWritten = 0;
                    }
                }
            }
        };
    }
}
