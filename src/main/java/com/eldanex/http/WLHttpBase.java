/*
 * Models a response envelope with a string status code, a message and a typed payload, and maps it
 * onto the HttpBaseEntity error contract. Success means the code equals the text "200".
 * getErrorCode parses the same code to an int and falls back to -1.
 */
package com.eldanex.http;

import android.text.TextUtils;

public class WLHttpBase<T> extends HttpBaseEntity {

    public String code;
    public T data;
    public String msg;

    @Override
    public String toString() {
        return "WLHttpBase{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public String getCode() {
        return null == code ? "" : code;
    }

    public T getData() {
        return data;
    }

    @Override
    public int getErrorCode() {
        int errorCode = -1;
        try {
            // getCode turns a null code into "". A missing code, or a non-numeric one such as
            // "OK", therefore throws here and yields -1.
            errorCode = Integer.parseInt(getCode());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return getMsg();
    }

    public String getMsg() {
        return null == msg ? "" : msg;
    }

    @Override
    public boolean isResponseSuccess() {
        return TextUtils.equals(code, String.valueOf(200));
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
