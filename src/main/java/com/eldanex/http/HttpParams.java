/*
 * Plain key and value string pair, with public fields and getters and no setters.
 */
package com.eldanex.http;

public class HttpParams {

    public String key;
    public String value;

    public HttpParams(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
