/*
 * Request implementation whose OkHttp client is configured from a Builder. One timeoutSeconds
 * value applies to connect, read and write, alongside the retry flag and the log tag. The client
 * is built in the constructor and can later be replaced through setOkHttpClient.
 */
package com.eldanex.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CustomizeHttpRequestImpl extends AbstractHttpRequest {

    public OkHttpClient client;

    public CustomizeHttpRequestImpl(Builder builder) {
        client = createOkHttpBuilder(builder.tag)
                .connectTimeout(builder.timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(builder.timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(builder.timeoutSeconds, TimeUnit.SECONDS)
                .retryOnConnectionFailure(builder.retryOnConnectionFailure)
                .build();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return client;
    }

    @Override
    public void setOkHttpClient(OkHttpClient client) {
        // A null argument is ignored, so the current client stays in place.
        if (client != null) {
            this.client = client;
        }
    }

    /**
     * Defaults are retry on, tag CustomizeHttpRequest and 10 seconds for each timeout.
     * timeoutSeconds has no fluent setter and can be changed only through its public field.
     */
    public static class Builder {
        public boolean retryOnConnectionFailure = true;
        public String tag = "CustomizeHttpRequest";
        public long timeoutSeconds = 10;

        public Builder retryOnConnectionFailure(boolean retry) {
            this.retryOnConnectionFailure = retry;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public CustomizeHttpRequestImpl create() {
            return new CustomizeHttpRequestImpl(this);
        }
    }
}
