package com.eldanex.http;

/** DefaultHttpRequest: 10 s connect, 10 s read and write timeouts. */
public class DefaultTimeoutHttpRequestImpl extends ShortTimeoutHttpRequestImpl {

    public DefaultTimeoutHttpRequestImpl() {
        super("DefaultHttpRequest", 10, 10);
    }
}
