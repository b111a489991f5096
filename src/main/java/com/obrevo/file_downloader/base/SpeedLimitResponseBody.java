/*
 * Wraps a response body so reading it runs at roughly mSpeedByte bytes per second. source() wraps
 * the underlying source once in a ForwardingSource and caches the result. That source's read pulls
 * at most 512 bytes per call and counts bytes since a window start. Once the count reaches the
 * cap, it sleeps out the rest of a one-second window. setSpeedByte can change the cap mid-stream,
 * because read compares against the field on every call.
 */
package com.obrevo.file_downloader.base;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class SpeedLimitResponseBody extends ResponseBody {
    public static String TAG = "SpeedLimitResponseBody";
    /**
     * 实际的待包装响应体
     */
    public ResponseBody mResponseBody;
    /**
     * 要包装成的BufferedSource
     */
    public BufferedSource mBufferedSource;

    /**
     * 速度 字节/秒
     */
    public long mSpeedByte;

    public SpeedLimitResponseBody(long mSpeedByte, ResponseBody responseBody) {
        this.mResponseBody = responseBody;
        this.mSpeedByte = mSpeedByte;
    }

    /**
     * 重写调用实际的响应体的contentType
     * */
    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    /**
     * 重写调用实际的响应体的contentLength
     * */
    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    public void setSpeedByte(long speedByte) {
        Log.d(TAG, "body setSpeedByte: " + speedByte);
        this.mSpeedByte = speedByte;
    }

    /**
     * 重写进行包装source
     * */
    @Override
    public BufferedSource source() {
        // Built once and cached, so every caller shares one buffered stream and one throttling
        // counter.
        if (mBufferedSource == null) {
            //包装完成的BufferedSource
            mBufferedSource = Okio.buffer(source(mResponseBody.source()));
        }
        return mBufferedSource;
    }

    /**
     * 包装source，按限速读取
     * @param source Source
     * @return Source
     */
    private Source source(Source source) {
        return new ForwardingSource(source) {
            //当前读取字节数
            long cacheTotalBytesRead;
            // Zero means no window is open; the next read starts a new one.
            long cacheStartTime;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                if (cacheStartTime == 0) {
                    cacheStartTime = SystemClock.uptimeMillis();
                }
                // Asks the delegate for at most 512 bytes whatever byteCount is, so the cap is
                // checked in small steps.
                long bytesRead = super.read(sink.buffer(), 512);
                //响应体读取完毕 -1
                if (bytesRead == -1) {
                    return bytesRead;
                }

                // 计算
                cacheTotalBytesRead += bytesRead;

                long spendTime = SystemClock.uptimeMillis() - cacheStartTime;
                // 达到预设值后等待至满一秒
                if (cacheTotalBytesRead >= mSpeedByte) {
                    // Example: with a cap of 1024, two 512-byte reads finishing 300 ms into the
                    // window reach 1024, so the thread sleeps 700 ms and the window resets. If the
                    // window already ran past 1000 ms, it resets without sleeping.
                    if (spendTime <= 1000) {
                        SystemClock.sleep(1000 - spendTime);
                    }
                    cacheStartTime = 0;
                    cacheTotalBytesRead = 0;
                }
                return bytesRead;
            }
        };
    }
}
