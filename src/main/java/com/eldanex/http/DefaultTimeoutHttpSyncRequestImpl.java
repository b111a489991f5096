/*
 * Sync requester whose client uses 10-second connect, read and write timeouts; it is built on the
 * first getOkHttpClient call and reused after that.
 */
package com.eldanex.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DefaultTimeoutHttpSyncRequestImpl extends AbstractHttpSyncRequest {

    public OkHttpClient client;

    private OkHttpClient createOkHttpClient() {

        return createOkHttpBuilder("DefaultHttpSyncRequest")
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        // The field is public, so a client assigned from outside before first use is returned
        // instead of a new one being built.
        if (client == null) {
            client = createOkHttpClient();
        }
        return client;
    }
}
