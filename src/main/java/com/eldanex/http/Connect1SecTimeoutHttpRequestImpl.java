package com.eldanex.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Connect1SecTimeoutHttpRequestImpl extends AbstractHttpRequest {

    public OkHttpClient client;

    private OkHttpClient createOkHttpClient() {

        return createOkHttpBuilder("Connect1SecHttpRequest")
                .connectTimeout(1, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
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
