/*
 * Contract for parsed response bodies: HttpCallBackImpl branches on isResponseSuccess and reports
 * the error code and message.
 */
package com.eldanex.http;

public abstract class HttpBaseEntity {

    public abstract int getErrorCode();

    public abstract String getErrorMsg();

    public abstract boolean isResponseSuccess();
}
