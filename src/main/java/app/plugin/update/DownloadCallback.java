/*
 * Completes a DownloadTask when the downloader reports back: it validates the file, records any
 * failure as the task's error, then sets done and notifies the thread waiting on the shared lock.
 */
package app.plugin.update;

import android.text.TextUtils;

import java.io.File;

import exception.coded.CodedException;
import v.c.plugin.download.FileDownloader;

public class DownloadCallback implements FileDownloader.FileCallback {
    public final DownloadTask task;
    public final Object lock;

    public DownloadCallback(DownloadTask task, Object lock) {
        this.task = task;
        this.lock = lock;
    }

    @Override
    public void onSuccess(File downloadFile) {
        boolean md5OK = downloadFile != null && downloadFile.exists();
        if (md5OK) {
            // check md5
            String fileMd5 = task.pluginInfo.md5;
            // An empty expected md5 accepts the file unchecked; otherwise the file's lowercase hex
            // digest must match it exactly, case included.
            md5OK = TextUtils.isEmpty(fileMd5) || fileMd5.equals(Md5Utils.md5OfFile(downloadFile));
        }
        if (!md5OK) {
            // A missing file and a digest mismatch share the error code that onError uses.
            task.error = new CodedException(-106, "download file: " + task.key + " fail.");
        }

        synchronized (lock) {
            task.done = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onError(Exception e) {
        task.error = new CodedException(-106, e);
        task.done = true;
        synchronized (lock) {
            task.done = true;
            lock.notifyAll();
        }
    }
}
