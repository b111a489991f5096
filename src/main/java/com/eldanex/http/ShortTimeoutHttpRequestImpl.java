/*
 * Async request profile whose OkHttp client uses 2-second connect, read and write timeouts by
 * default. The protected constructor lets a subclass reuse this class with its own tag and
 * timeouts. The client is built from the base class's createOkHttpBuilder on the first
 * getOkHttpClient call, and setOkHttpClient can replace it with any non-null client.
 */
package com.eldanex.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 2S超时
 */
public class ShortTimeoutHttpRequestImpl extends AbstractHttpRequest {

    public OkHttpClient client;

    private final String tag;
    private final int connectSeconds;
    private final int ioSeconds;

    public ShortTimeoutHttpRequestImpl() {
        this("ShortHttpRequest", 2, 2);
    }

    /** For the siblings that differ only in their log tag and timeouts (read and write share one). */
    protected ShortTimeoutHttpRequestImpl(String tag, int connectSeconds, int ioSeconds) {
        this.tag = tag;
        this.connectSeconds = connectSeconds;
        this.ioSeconds = ioSeconds;
    }

    private OkHttpClient createOkHttpClient() {

        // Read and write both use ioSeconds, so the default constructor gives 2 seconds for all
        // three timeouts.
        return createOkHttpBuilder(tag)
                .connectTimeout(connectSeconds, TimeUnit.SECONDS)
                .readTimeout(ioSeconds, TimeUnit.SECONDS)
                .writeTimeout(ioSeconds, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = createOkHttpClient();
        }
        return client;
    }

    @Override
    public void setOkHttpClient(OkHttpClient client) {
        // A null argument is ignored, so the next getOkHttpClient call still returns the current
        // client, or builds one if none exists.
        if (client != null) {
            this.client = client;
        }
    }

}
