package com.eldanex.http;

/** Connect1SecHttpRequest: 1 s connect, 10 s read and write timeouts. */
public class Connect1SecTimeoutHttpRequestImpl extends ShortTimeoutHttpRequestImpl {

    public Connect1SecTimeoutHttpRequestImpl() {
        super("Connect1SecHttpRequest", 1, 10);
    }
}
