/*
 * Blocking request profile with 2-second connect, read and write timeouts; it uses the same log
 * tag as the async short profile. Its client is built on the first getOkHttpClient call, and this
 * class declares no setter for it.
 */
package com.eldanex.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ShortTimeoutHttpSyncRequestImpl extends AbstractHttpSyncRequest {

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
}
