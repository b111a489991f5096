/*
 * Mutable holder for the outcome of one blocking request: a success flag, the response text, an
 * error code, the response headers and any exception. Each value is a public field with a matching
 * getter and setter.
 */
package com.eldanex.http;

import okhttp3.Headers;

public class HttpSyncRequestResult {

    public boolean success;

    public String result;

    public int errorCode;

    public Headers responseHeaders;

    public Exception exception;

    public int getErrorCode() {
        return errorCode;
    }

    public Exception getException() {
        return exception;
    }

    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Never returns null: a missing result reads as an empty string, although the public field
     * itself may still be null.
     */
    public String getResult() {
        return result == null ? "" : result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setResponseHeaders(Headers responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
