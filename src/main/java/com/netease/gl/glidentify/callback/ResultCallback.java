package com.netease.gl.glidentify.callback;

/**
 * Receives the result of an identity-server request, on the main thread.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
