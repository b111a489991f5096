package com.eldanex.http;

/** LongHttpRequest: 30 s connect, 30 s read and write timeouts. */
public class LongTimeoutHttpRequestImpl extends ShortTimeoutHttpRequestImpl {

    public LongTimeoutHttpRequestImpl() {
        super("LongHttpRequest", 30, 30);
    }
}
