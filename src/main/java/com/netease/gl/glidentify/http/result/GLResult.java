package com.netease.gl.glidentify.http.result;

/**
 * An identity-server reply: its status (null when no reply could be read) and the payload the
 * request's processor made of it.
 */
public class GLResult<T> {
    private final GLProtoResult result;
    private final T specific;

    public GLResult(GLProtoResult result, T specific) {
        this.result = result;
        this.specific = specific;
    }

    public boolean isSuccess() {
        return result != null && result.getCode() == GLProtoResult.CODE_SUCCESS;
    }

    public GLProtoResult getResult() {
        return result;
    }

    public T getSpecific() {
        return specific;
    }
}
