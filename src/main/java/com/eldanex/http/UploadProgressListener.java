package com.eldanex.http;

/**
 * Implementations receive the amount sent so far and the overall size.
 */
public interface UploadProgressListener {
    /**
     * 上传进度回调.
     *
     * @param done  已上传大小
     * @param total 总大小
     */
    void onProgress(long done, long total);
}
