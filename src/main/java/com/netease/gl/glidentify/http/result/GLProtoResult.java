package com.netease.gl.glidentify.http.result;

/**
 * The status part of an identity-server reply: its code and message.
 */
public class GLProtoResult {
    public static final int CODE_SUCCESS = 200;

    private final int code;
    private final String message;

    public GLProtoResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
