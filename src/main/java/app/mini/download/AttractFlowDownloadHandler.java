/*
 * Drives one APK download for a mini app and passes its lifecycle to a set of listeners. init and
 * start first check whether the app is already installed; if it is, they report onInstalled
 * instead of downloading. Otherwise start builds a DownloadRequest that resumes from the length of
 * the file already on disk, applies a bandwidth cap and registers this object as the task's
 * callback. The task then calls onProgress, isSizeValid, checkFile, onSuccess(File), onPaused and
 * onFail, which update the shared size fields and forward events to each non-null listener. A
 * stored completion flag, set on success, lets isDownloadComplete answer without downloading
 * again.
 */
package app.mini.download;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.util.AttractFlowDownloadUtils;
import app.mibetix.MiniLocalStore;
import app.mibetix.MiniV1Config;
import app.download.DownloadCallback2;
import app.download.DownloadRequest;
import app.download.DownloadTask;
import app.download.DownloadTask2;
import app.gaming.launch.SpeedTestPrefs;
import app.log.Logger;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;

import gaming.util.GamingUtil;

import java.io.File;
import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;

public class AttractFlowDownloadHandler implements MiniDownloadFactory.MiniDownloader, DownloadCallback2 {
    /**
     * Created lazily by start and reused after that; every use casts it to DownloadTask2, so it
     * must be that concrete type.
     */
    public DownloadTask downloader;
    /**
     * A set, so adding the same listener twice registers it once; a null entry can be added but is
     * skipped at every notification.
     */
    public final HashSet<MiniDownloadFactory.MiniDownloadListener> listeners = new HashSet<>(2);
    /**
     * Counts onProgress calls so that only every progressInterval-th call is logged; it resets to
     * 0 each time it reaches the interval.
     */
    public int progressCount;
    public final int progressInterval = 30;
    /**
     * Null until start builds it, so a setFullSpeed call made before start changes no request.
     */
    public DownloadRequest downloadTask;
    /**
     * Filled in by isSizeValid and reported to listeners as the total when the download pauses.
     */
    public long expectedSize;
    public long downloadedSize;
    /**
     * Starts from the content length cached for the URL; if that is 0 or less, onProgress replaces
     * it with the length the task reports.
     */
    public long totalSize;

    @Override
    public void init(Context context, MiniDownloadData miniDownloadData) {
        // With a null context or null data, nothing is read and no listener is told anything.
        if (miniDownloadData != null && context != null) {
            String downloadUrl = miniDownloadData.downloadUrl;
            Intrinsics.checkParameterIsNotNull(downloadUrl, "url");
            // Mode 0 is a private preference file; a URL with no stored length gives 0.
            totalSize = CGApp.getApplicationContext().getSharedPreferences("content_length_file", 0).getLong(downloadUrl, 0L);
            Logger.info("AttractFlowDownloadHandler", "init, apkSize: " + totalSize + ", totalSize: " + totalSize);
            // Listeners get exactly one of onInstalled or onPrepared, depending on whether the app
            // id is already installed.
            if (AttractFlowDownloadUtils.isAppInstalled(context, miniDownloadData.appId)) {
                for (MiniDownloadFactory.MiniDownloadListener downloadProgressListener : listeners) {
                    if (downloadProgressListener != null) {
                        downloadProgressListener.onInstalled();
                    }
                }
            } else {
                for (MiniDownloadFactory.MiniDownloadListener downloadProgressListener2 : listeners) {
                    if (downloadProgressListener2 != null) {
                        downloadProgressListener2.onPrepared();
                    }
                }
            }
        }
    }

    @Override
    @UiThread
    public void start(Context context, MiniDownloadData miniDownloadData, boolean z, boolean z2) {
        if (miniDownloadData != null && context != null) {
            Logger.info("AttractFlowDownloadHandler", "start download");
            // An installed app ends start here, so no task or request is created.
            if (AttractFlowDownloadUtils.isAppInstalled(context, miniDownloadData.appId)) {
                for (MiniDownloadFactory.MiniDownloadListener downloadProgressListener : listeners) {
                    if (downloadProgressListener != null) {
                        downloadProgressListener.onInstalled();
                    }
                }
                return;
            }
            if (downloader == null) {
                downloader = GamingUtil.createDownloadTask();
            }
            long j = 0;
            // The size of the partial file becomes the request's starting offset, so an
            // interrupted download continues instead of restarting; with no file the offset is 0.
            if (AttractFlowDownloadUtils.getFile().exists()) {
                j = AttractFlowDownloadUtils.getFile().length();
            }
            String downloadUrl = miniDownloadData.downloadUrl;
            String str = null;
            File externalFilesDir = CGApp.getApplicationContext().getExternalFilesDir(null);
            String absolutePath;
            // The target directory is the app's external files directory plus the separator and
            // "enhance"; if that directory is unavailable, the request gets a null path.
            if (!(externalFilesDir == null || (absolutePath = externalFilesDir.getAbsolutePath()) == null)) {
                String str2 = File.separator;
                StringBuilder sb = new StringBuilder(absolutePath);
                sb.append(str2);
                String sb2 = sb.toString();
                if (sb2 != null) {
                    str = sb2 + "enhance";
                }
            }
            this.downloadTask = new DownloadRequest(downloadUrl, str, AttractFlowDownloadUtils.fileName, j);
            // Must run after the request is assigned above, because setFullSpeed writes the rate
            // limit into this.downloadTask.
            setFullSpeed(z2);
            DownloadTask downloadTask2 = this.downloader;
            if (downloadTask2 != null) {
                DownloadRequest downloadRequest = this.downloadTask;
                ((DownloadTask2) downloadTask2).setRequest(downloadRequest);
            }
            DownloadTask downloadTask3 = this.downloader;
            if (downloadTask3 != null) {
                ((DownloadTask2) downloadTask3).callback = this;
            }
            // onStart is sent after the request and callback are attached to the task.
            for (MiniDownloadFactory.MiniDownloadListener downloadProgressListener2 : listeners) {
                if (downloadProgressListener2 != null) {
                    downloadProgressListener2.onStart(miniDownloadData);
                }
            }
        }
    }

    @Override
    public void pause() {
        Logger.info("AttractFlowDownloadHandler", "pause");
        DownloadTask downloadTask2 = this.downloader;
        if (downloadTask2 != null) {
            ((DownloadTask2) downloadTask2).pause();
        }
        // Listeners are notified even when no task exists, with the last known sizes.
        for (MiniDownloadFactory.MiniDownloadListener downloadProgressListener : listeners) {
            if (downloadProgressListener != null) {
                downloadProgressListener.onPaused(downloadedSize, expectedSize);
            }
        }
    }

    @Override
    public void destroy() {
        Logger.info("AttractFlowDownloadHandler", "destroy");
        // The task is released first and then cancelled; downloader is not cleared, so a later
        // start reuses the same object.
        DownloadTask downloadTask2 = this.downloader;
        if (downloadTask2 != null) {
            ((DownloadTask2) downloadTask2).release();
        }
        DownloadTask downloadTask3 = this.downloader;
        if (downloadTask3 != null) {
            ((DownloadTask2) downloadTask3).cancel();
        }
    }

    @Override
    public void setFullSpeed(boolean z) {
        // A limit of 0 means the static percentage is not loaded yet; it is read once from config,
        // default 80, and then shared by all instances.
        if (DownloadSpeedLimit.downloadRateLimit == 0) {
            DownloadSpeedLimit.downloadRateLimit = MiniV1Config.INSTANCE.getInt("mini", "download_bandwidth_rate", 80);
        }
        // The measured bandwidth is scaled by the percentage, e.g. a bandwidth of 1000 at 80 gives
        // 1000 * 80 / 100.0 = 800, truncated to a long.
        long bandwidth = (long) (SpeedTestPrefs.getBandwidth() * DownloadSpeedLimit.downloadRateLimit / 100.0);
        StringBuilder sb = new StringBuilder("download limitRate: ");
        sb.append(DownloadSpeedLimit.downloadRateLimit);
        sb.append(", limit band width: ");
        sb.append(bandwidth);
        String sb2 = sb.toString();
        String str = "AttractFlowDownloadHandler";
        Logger.info("DownloadSpeedStore", sb2);
        // Full speed stores Long.MAX_VALUE as the limit, while the computed bandwidth is only
        // logged.
        if (z) {
            Logger.info(str, "setFullSpeedDownload, full speed download");
            DownloadRequest downloadRequest = this.downloadTask;
            if (downloadRequest != null) {
                downloadRequest.downloadRateLimit = Long.MAX_VALUE;
                return;
            }
            return;
        }
        Logger.info(str, "setFullSpeedDownload, limit:" + bandwidth);
        DownloadRequest downloadRequest2 = this.downloadTask;
        if (downloadRequest2 != null) {
            downloadRequest2.downloadRateLimit = bandwidth;
        }
    }

    @Override
    public void addListener(MiniDownloadFactory.MiniDownloadListener downloadProgressListener) {
        this.listeners.add(downloadProgressListener);
    }

    @Override
    public void removeListener(MiniDownloadFactory.MiniDownloadListener downloadProgressListener) {
        this.listeners.remove(downloadProgressListener);
    }

    @Override
    public boolean isSizeValid(String str, long j) {
        Intrinsics.checkParameterIsNotNull(str, "url");
        // Records the size the task expects for later pause reports; it always answers false.
        this.expectedSize = j;
        return false;
    }

    @Override
    public long onPrepared() {
        // Gives the task the byte count already on disk, or 0 when there is no file.
        return AttractFlowDownloadUtils.getFile().exists() ? AttractFlowDownloadUtils.getFile().length() : 0;
    }

    @Override
    public boolean isDownloadComplete() {
        Logger.info("AttractFlowDownloadHandler",
                "checkIsExistAndValidFile, attractFlowCompleteKey: " + AttractFlowDownloadUtils.attractFlowCompleteKey);
        File file = AttractFlowDownloadUtils.getFile();
        // The file on disk only counts as complete when onSuccess(File) has also stored the
        // completion flag.
        return file.exists() && file.isFile() && MiniLocalStore.INSTANCE.getBooleanWithDefault(AttractFlowDownloadUtils.attractFlowCompleteKey, false);
    }

    @Override
    public void onProgress(long j, long j2) {
        this.progressCount++;
        // With an interval of 30, calls 30, 60, 90 and so on are logged.
        if (this.progressCount == this.progressInterval) {
            StringBuilder sb = new StringBuilder();
            sb.append("download full apk onProgress, ");
            sb.append(j);
            sb.append(", ");
            sb.append(this.totalSize);
            Logger.info("AttractFlowDownloadHandler", sb.toString());
            this.progressCount = 0;
        }
        // Recorded for pause reports; listeners get the current count and the total size, not
        // expectedSize.
        this.downloadedSize = j;
        // A length no lookup cached is learnt from the download itself.
        if (this.totalSize <= 0) this.totalSize = j2;
        for (MiniDownloadFactory.MiniDownloadListener downloadProgressListener : listeners) {
            if (downloadProgressListener != null) {
                downloadProgressListener.onDownloading(j, this.totalSize);
            }
        }
    }

    @Override
    public File getFile() {
        return AttractFlowDownloadUtils.getFile();
    }

    @Override
    @WorkerThread
    public boolean checkFile(File file) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        String absolutePath = file.getAbsolutePath();
        PackageInfo packageInfo = null;
        // An empty path or a missing or non-regular file leaves packageInfo null, so the check
        // fails.
        if (!(absolutePath == null || absolutePath.length() == 0)) {
            File file2 = new File(absolutePath);
            if (file2.exists() && file2.isFile()) {
                try {
                    // The file passes when PackageManager can read it as a package archive; an
                    // exception is logged and also counts as a failure.
                    packageInfo = CGApp.getApplicationContext().getPackageManager().getPackageArchiveInfo(file2.getAbsolutePath(), 0);
                } catch (Exception e) {
                    Logger.exception("AppUtils", e);
                }
            }
        }
        if (packageInfo != null) {
            return true;
        }
        Logger.error("AttractFlowDownloadHandler", "onCheck, packageInfo == null");
        return false;
    }

    @Override
    public void onSuccess(File file) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        Logger.info("AttractFlowDownloadHandler", "onSuccess");
        // The flag is saved before listeners hear of success, so isDownloadComplete is already
        // true when they react.
        MiniLocalStore.INSTANCE.saveBoolean(AttractFlowDownloadUtils.attractFlowCompleteKey, true);
        for (MiniDownloadFactory.MiniDownloadListener downloadProgressListener : listeners) {
            if (downloadProgressListener != null) {
                downloadProgressListener.onSuccess();
            }
        }
    }

    @Override
    public void onSuccess() {
        // Despite its name, this method resumes the task and sends onResume to listeners.
        Logger.info("AttractFlowDownloadHandler", "resume");
        DownloadTask downloadTask2 = this.downloader;
        if (downloadTask2 != null) {
            ((DownloadTask2) downloadTask2).resume();
        }
        for (MiniDownloadFactory.MiniDownloadListener downloadProgressListener : listeners) {
            if (downloadProgressListener != null) {
                downloadProgressListener.onResume();
            }
        }
    }

    @Override
    public void onPaused(long j) {
        // The byte count passed in is ignored; listeners get the stored downloadedSize and
        // expectedSize.
        for (MiniDownloadFactory.MiniDownloadListener downloadProgressListener : listeners) {
            if (downloadProgressListener != null) {
                downloadProgressListener.onPaused(downloadedSize, expectedSize);
            }
        }
    }

    @Override
    public void onFail(int i, long j) {
        int i2;
        Logger.error("AttractFlowDownloadHandler", "onFail, " + i + ", " + j);
        // Codes 1 to 6 each map to a message string, e.g. 3 gives the no-space message.
        if (i == 1) {
            i2 = R.string.enhance_upgrade_err_user_cancel;
        } else if (i == 2) {
            i2 = R.string.enhance_upgrade_err_net_error;
        } else if (i == 3) {
            i2 = R.string.enhance_upgrade_err_no_space;
        } else if (i == 4) {
            i2 = R.string.enhance_upgrade_err_check_error;
        } else if (i == 5) {
            i2 = R.string.enhance_upgrade_err_unknow_error;
        } else if (i != 6) {
            throw new IllegalArgumentException("unknown error code");
        } else {
            i2 = R.string.enhance_upgrade_connection_timeout;
        }
        // The message is looked up once and shared by all listeners.
        String string = getString(i2);
        for (MiniDownloadFactory.MiniDownloadListener downloadProgressListener : listeners) {
            if (downloadProgressListener != null) {
                downloadProgressListener.onError(i, string);
            }
        }
    }

    public final String getString(int resId) {
        // Resolved through the application context, so the text follows the app's current locale
        // resources.
        String string = CGApp.getApplicationContext().getString(resId);
        Intrinsics.checkExpressionValueIsNotNull(string, "CGApp.getApplicationContext().getString(resId)");
        return string;
    }
}
