/*
 * A process-wide download manager. It holds the default folder, one lazily built OkHttp client,
 * the saved tasks by tag, and a pool of three worker threads. At most three tasks therefore run at
 * once, and later ones wait in the pool's queue.
 */
package com.obrevo.file_downloader.download;

import android.os.Environment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class FileDownload {

    public String folder;
    public OkHttpClient downClient;
    public final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    private FileDownload() {
        // The default folder is "download" under external storage, with a trailing separator.
        folder = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;
    }

    public static class InstanceHolder {
        /**
         * Built on the first getInstance call through class initialization, which the JVM runs
         * once.
         */
        public static final FileDownload INSTANCE = new FileDownload();
    }

    public static FileDownload getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public FileDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Built on first use with a 30 s connect timeout and 60 s read and write timeouts, unless
     * setDownClient supplied a client first.
     */
    public synchronized OkHttpClient getDownClient() {
        if (downClient == null) {
            downClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return downClient;
    }

    public FileDownload setDownClient(OkHttpClient client) {
        this.downClient = client;
        return this;
    }

    /**
     * A task already saved under the same tag is returned again, with its listeners.
     */
    public synchronized DownloadTask request(String tag, String url) {
        DownloadTask task = taskMap.get(tag);
        if (task == null) {
            // A new task is not in taskMap until its save() is called, so getTask cannot find it
            // before then.
            task = new DownloadTask(tag, url);
        } else {
            task.progress.url = url;
        }
        return task;
    }

    public synchronized DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    public synchronized void removeTask(String tag) {
        taskMap.remove(tag);
    }
}
