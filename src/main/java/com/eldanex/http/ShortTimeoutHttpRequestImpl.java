package com.eldanex.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 2S超时
 */
public class ShortTimeoutHttpRequestImpl extends AbstractHttpRequest {

    /**
     * Created lazily on first use, with 2 s connect, read and write timeouts.
     */
    public OkHttpClient client;

    private OkHttpClient createOkHttpClient() {

        return createOkHttpBuilder("ShortHttpRequest")
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = createOkHttpClient();
        }
        return client;
    }

    /**
     * Passing null keeps the current client.
     */
    @Override
    public void setOkHttpClient(OkHttpClient client) {
        if (client != null) {
            this.client = client;
        }
    }

}
