package com.eldanex.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LongTimeoutHttpRequestImpl extends AbstractHttpRequest {

    public OkHttpClient client;

    private OkHttpClient createOkHttpClient() {

        return createOkHttpBuilder("LongHttpRequest")
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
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
        if (client != null) {
            this.client = client;
        }
    }
}
