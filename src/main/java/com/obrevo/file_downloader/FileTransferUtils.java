/*
 * Shared helpers of the downloader. They keep the Application set by init, where a null app leaves
 * the earlier one in place. They build log tags, so buildTag("DownloadTask") gives
 * "WL_FileTransfer[DownloadTask]". They also run code on the main thread.
 */
package com.obrevo.file_downloader;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class FileTransferUtils {

    public static final String TAG = "WL_FileTransfer";
    public static Application application;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Application app) {
        if (app != null) {
            application = app;
        }
    }

    public static Application getContext() {
        return application;
    }

    public static String buildTag(String subClass) {
        return TAG + "[" + subClass + "]";
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; from any other thread
        // it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
