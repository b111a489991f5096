/*
 * Wraps another OkHttp RequestBody so upload progress can be reported while it is written. Length
 * and content type are taken from the wrapped body. writeTo puts a forwarding sink in front of the
 * real one; the sink counts bytes as they pass and calls the listener with the running total and
 * the total length.
 */
package com.eldanex.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressRequestBody extends RequestBody {

    public RequestBody mRequestBody;
    public UploadProgressListener mProgressListener;
    /**
     * Belongs to the body, not to a single write, and is never reset, so a second writeTo starts
     * its throttling from the last report time.
     */
    public long lastProgressTime = 0;

    public ProgressRequestBody(RequestBody requestBody){
        mRequestBody = requestBody;
    }

    public ProgressRequestBody(RequestBody requestBody, UploadProgressListener progressListener){
        mRequestBody = requestBody;
        mProgressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        // The counting sink is created anew on each writeTo, so the byte count starts at zero
        // every time the body is written.
        BufferedSink buffer = Okio.buffer(new ForwardingSink(bufferedSink) {
            public long mCurrentLength = 0;
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                mCurrentLength += byteCount;

                long currentTime = System.currentTimeMillis();
                // Report at most every 200 ms, and always on completion
                if(currentTime - lastProgressTime > 200 || mCurrentLength == contentLength()) {
                    lastProgressTime = currentTime;
                    if(mProgressListener != null) {
                        // contentLength() is asked again on each report. If the wrapped body
                        // returns -1 (unknown length), the completion check never matches and only
                        // the 200 ms timer triggers reports.
                        mProgressListener.onProgress(mCurrentLength, contentLength());
                    }
                }
            }
        });
        mRequestBody.writeTo(buffer);
        // The flush pushes the last buffered bytes through the counting sink, and that final write
        // is what produces the completion report.
        buffer.flush();
    }

}
