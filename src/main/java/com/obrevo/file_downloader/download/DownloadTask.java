/*
 * Downloads one URL into a file on a worker thread and reports to its listeners on the main
 * thread. A task is built with a tag and a URL and may be given a folder, a file name and
 * listeners. save() then files it in FileDownload's task map, and start() queues it on
 * FileDownload's executor, which calls run(). run streams the response body to disk, updating the
 * shared Progress as it goes, and ends in FINISH or ERROR. Every callback receives that same
 * Progress object.
 */
package com.obrevo.file_downloader.download;

import android.text.TextUtils;

import com.obrevo.file_downloader.FileTransferUtils;
import com.obrevo.file_downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {

    public static final String TAG = FileTransferUtils.buildTag("DownloadTask");

    public final Progress progress = new Progress();
    /**
     * Listeners are kept by tag in registration order; registering another listener with an equal
     * tag replaces the earlier one.
     */
    public final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();

    public DownloadTask(String tag, String url) {
        progress.tag = tag;
        progress.url = url;
        // The default folder is read from FileDownload at this point, so a later setFolder there
        // does not change this task.
        progress.folder = FileDownload.getInstance().getFolder();
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    public void unRegister(Object tag) {
        listeners.remove(tag);
    }

    public DownloadTask save() {
        // This locks the FileDownload instance, the same monitor that its synchronized methods
        // use, so the put cannot interleave with request, getTask or removeTask.
        synchronized (FileDownload.getInstance()) {
            FileDownload.getInstance().taskMap.put(progress.tag, this);
        }
        return this;
    }

    public void start() {
        // A task that is already queued or running is not queued a second time; from any other
        // status it is queued again.
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        progress.status = Progress.WAITING;
        progress.exception = null;
        FileDownload.getInstance().executor.execute(this);
    }

    public void remove() {
        FileDownload.getInstance().removeTask(progress.tag);
        // Listeners receive onRemove on the main thread and are then cleared, so no listener is
        // left there for later callbacks.
        postRemove();
    }

    @Override
    public void run() {
        progress.status = Progress.LOADING;
        // Each run starts from zero and writes the whole file again; no earlier progress is
        // resumed.
        progress.currentSize = 0;
        progress.fraction = 0;
        postStart();
        Response response = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            Request request = new Request.Builder().url(progress.url).build();
            response = FileDownload.getInstance().getDownClient().newCall(request).execute();
            // A non-2xx status and a missing body are thrown so that the catch below reports them
            // as ERROR.
            if (!response.isSuccessful()) {
                throw new IllegalStateException("http code " + response.code() + " for " + progress.url);
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IllegalStateException("response body is null for " + progress.url);
            }
            if (TextUtils.isEmpty(progress.fileName)) {
                // With no name given, the name is the last segment of the final request's path,
                // still URL-encoded: "/files/app.apk" gives "app.apk". A path ending in '/' gives
                // an empty name, which falls back to download_ plus the current millis.
                String path = response.request().url().encodedPath();
                int index = path.lastIndexOf('/');
                progress.fileName = index >= 0 ? path.substring(index + 1) : path;
                if (TextUtils.isEmpty(progress.fileName)) {
                    progress.fileName = "download_" + System.currentTimeMillis();
                }
            }
            File dir = new File(progress.folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, progress.fileName);
            if (file.exists()) {
                file.delete();
            }
            progress.filePath = file.getAbsolutePath();
            // contentLength is -1 when the server sends no length, and the fraction then stays 0
            // until the end.
            progress.totalSize = body.contentLength();
            in = body.byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            long lastNotify = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                progress.currentSize += len;
                if (progress.totalSize > 0) {
                    // For example, 4096 of 16384 bytes gives 0.25.
                    progress.fraction = progress.currentSize * 1.0f / progress.totalSize;
                }
                long now = System.currentTimeMillis();
                // Progress callbacks are limited to one per 300 ms; lastNotify starts at 0, so the
                // first chunk always reports.
                if (now - lastNotify >= 300) {
                    lastNotify = now;
                    postProgress();
                }
            }
            out.flush();
            // The fraction is set to 1 even when the total was unknown, and one last progress
            // callback comes before onFinish.
            progress.fraction = 1.0f;
            progress.status = Progress.FINISH;
            postProgress();
            postFinish(file);
        } catch (Exception e) {
            // Any exception from the request, the checks above or file I/O ends here.
            progress.status = Progress.ERROR;
            progress.exception = e;
            postError();
        } finally {
            // Closes the stream, the file and the response, whichever were opened; closeQuietly
            // skips nulls and swallows close errors.
            closeQuietly(in);
            closeQuietly(out);
            closeQuietly(response);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void postStart() {
        FileTransferUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners.values()) {
                    listener.onStart(progress);
                }
            }
        });
    }

    private void postProgress() {
        FileTransferUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners.values()) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void postError() {
        FileTransferUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners.values()) {
                    // An error goes out as a progress update and then as onError, so listeners
                    // that only watch onProgress still see the ERROR status.
                    listener.onProgress(progress);
                    listener.onError(progress);
                }
            }
        });
    }

    private void postFinish(final File file) {
        FileTransferUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners.values()) {
                    listener.onFinish(file, progress);
                }
            }
        });
    }

    private void postRemove() {
        FileTransferUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners.values()) {
                    listener.onRemove(progress);
                }
                listeners.clear();
            }
        });
    }
}
