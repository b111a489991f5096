/*
 * Callbacks that a DownloadTask delivers on the main thread. Each one does nothing by default, and
 * tag is the key the task stores the listener under.
 */
package com.obrevo.file_downloader.download;

import com.obrevo.file_downloader.Progress;

public abstract class DownloadListener {

    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public void onStart(Progress progress) {
    }

    public void onProgress(Progress progress) {
    }

    public void onError(Progress progress) {
    }

    public void onFinish(Object file, Progress progress) {
    }

    public void onRemove(Progress progress) {
    }

    public void onPause(Progress progress) {
    }
}
