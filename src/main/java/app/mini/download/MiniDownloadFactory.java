/*
 * Downloads a mini game APK either as one resumable full file or, in patch mode, by handing the
 * work to a PlaybackContract patch service. createHandler picks the handler; callers add
 * listeners, call init to read sizes and look up the patch, then start, and drive it with pause,
 * onSuccess (resume), setFullSpeed and destroy. The downloader calls back into the same handler
 * through DownloadCallback2 (isSizeValid, checkFile, onProgress, onPaused, onFail,
 * onSuccess(File)), and each callback fans out to every non-null listener. Checkpoints of url,
 * progress, file time and checksum live in the "mini_download_cache" preferences, and an
 * "is_download_complete" flag marks a finished file across runs.
 */
package app.mini.download;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.config.MibeTix;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.plugin.export.interfaces.DownloadSpaceType;
import com.netease.android.cloudgame.plugin.export.interfaces.PatchUtil;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.MiniUtils;

import app.gaming.launch.SpeedTestPrefs;
import app.plugin.ServiceLocator;
import ui.contract.PlaybackContract;
import ui.contract.VaInstallUtil;
import app.mibetix.MiniLocalStore;
import app.mibetix.MiniV1Config;
import app.log.Logger;
import app.download.DownloadCallback2;
import app.download.DownloadRequest;
import app.download.DownloadTask;
import app.download.DownloadTask2;
import app.network.NetworkMonitor2;
import app.util.StringUtils2;
import gaming.util.GamingUtil;

import java.io.File;
import java.util.HashSet;

public class MiniDownloadFactory {

    /**
     * Control surface a caller drives; MiniDownloadHandler implements each method by branching
     * between patch mode and the plain downloader.
     */
    public interface MiniDownloader {

        public void destroy();

        /** Resumes a paused or failed download. */
        public void onSuccess();

        public void pause();

        @UiThread
        public void removeListener(MiniDownloadListener listener);

        @UiThread
        public void addListener(MiniDownloadListener listener);

        /** Bytes saved by the last checkpoint. */
        public long onPrepared();

        void start(Context context, MiniDownloadData info, boolean forceRedownload, boolean fullSpeed);

        public void setFullSpeed(boolean fullSpeed);

        void init(Context context, MiniDownloadData info);

        public File getFile();

        public boolean isDownloadComplete();
    }

    /**
     * Receives handler events; each handler method loops over the listener set and skips null
     * entries, so callbacks arrive in HashSet order, not in registration order.
     */
    public interface MiniDownloadListener {

        void onError(int errorCode, String message);

        void onSuccess();

        void onDownloading(long current, long total);

        void onResume();

        void onInstalled();

        void onStart(MiniDownloadData info);

        void onPrepared();

        /**
         * Patch-mode pause passes totalSize as the second value, while the plain download passes
         * the size that was reported to isSizeValid.
         */
        void onPaused(long current, long total);
    }

    /**
     * attractFlow true yields an AttractFlowDownloadHandler, otherwise a MiniDownloadHandler; each
     * call builds a new handler with its own state.
     */
    public final MiniDownloader createHandler(boolean attractFlow) {
        return attractFlow ? new AttractFlowDownloadHandler() : new MiniDownloadHandler();
    }

    /**
     * Holds one download's state and is both the MiniDownloader that callers drive and the
     * DownloadCallback2 the downloader reports to, so the callback methods read the info, task and
     * cache that start stored.
     */
    public final class MiniDownloadHandler implements MiniDownloader, DownloadCallback2 {

        //完整安装包文件名
        public final String apkFileName = "cg_mini_game_apk";
        //下载目录子目录名
        public final String dirName = "enhance";
        /**
         * In-memory copy of the checkpoint, loaded by start and compared by isSizeValid;
         * checkpoints are written to the preferences, not to this object.
         */
        public final DownloadCache cache = new DownloadCache();
        /**
         * Listener set; add and remove are marked for the UI thread, and adding the same listener
         * twice keeps one entry.
         */
        public final HashSet<MiniDownloadListener> listeners = new HashSet<>(2);
        //进度缓存分段数
        public final int cacheSegments = PatchUtil.getCacheSegmentCount();
        //进度日志打印周期
        public final int progressLogInterval = 30;
        /**
         * Next segment boundary at which onProgress writes a checkpoint, in steps of totalSize /
         * cacheSegments; the shown code only ever increments it.
         */
        public int cacheSegmentIndex = 1;
        /**
         * Number of no-network resume attempts that report an error before onSuccess() gives up
         * and calls handleDownloadDone.
         */
        public int maxResumeRetry = 3;
        /**
         * apkSize and totalSize come from PatchUtil.getApkSizes in init; their difference is
         * logged as the patch size.
         */
        public long apkSize;
        public long totalSize;
        public long currentProgress;
        /**
         * Size the downloader reported to isSizeValid; plain-download pause callbacks report it as
         * the total.
         */
        public long downloadSize;
        /**
         * Set in init only when PatchUtil reports enough space, so it can stay null and every
         * patch call is null-guarded.
         */
        public PlaybackContract patch;
        public int resumeRetryCount = 0;
        /**
         * Read once at construction and passed to each hasSufficientSpace check.
         */
        public DownloadSpaceType downloadSpaceType = PatchUtil.fetchDownloadSpaceType();
        public boolean forceRedownload;
        public DownloadRequest task;
        public MiniDownloadData info;
        public int progressCount;
        public DownloadTask downloader;
        public boolean fullSpeed;

        public MiniDownloadHandler() {
        }

        @Override
        public void removeListener(MiniDownloadListener listener) {
            this.listeners.remove(listener);
        }

        @Override
        public void addListener(MiniDownloadListener listener) {
            this.listeners.add(listener);
        }

        /**
         * Reads the checkpoint straight from preferences, so it works before start has loaded the
         * cache, and gives 0 when nothing was saved.
         */
        @Override
        public long onPrepared() {
            return CGApp.getApplicationContext().getSharedPreferences("mini_download_cache", 0).getLong("progress", 0L);
        }

        @UiThread
        @Override
        public void start(Context context, MiniDownloadData info, boolean forceRedownload, boolean fullSpeed) {
            // Patch mode returns here in every case, before the null checks on info and context
            // below; with too little space it skips downloading and reports completion.
            if (PatchUtil.isPatchMode()) {
                if (PatchUtil.hasSufficientSpace(this.downloadSpaceType)) {
                    // Uses the speed stored by the last setFullSpeed call, not this method's
                    // fullSpeed argument, which is applied only on the plain path.
                    boolean patchFullSpeed = this.fullSpeed;
                    Logger.info("MiniDownloadHandler", "start downloadPatch");
                    PlaybackContract patch = this.patch;
                    if (patch != null) {
                        patch.notifyState(new DownloadPatchCallback(this), patchFullSpeed);
                    }
                } else {
                    handleDownloadDone();
                }
                return;
            }
            if (info == null || context == null) {
                return;
            }
            Logger.info("MiniDownloadHandler", "start download");
            // An already installed package ends start with onInstalled and no download.
            if (MiniUtils.INSTANCE.isPackageInstalledMini(context, info.appId)) {
                for (MiniDownloadListener listener : this.listeners) {
                    if (listener != null) {
                        listener.onInstalled();
                    }
                }
                return;
            }
            this.forceRedownload = forceRedownload;
            this.info = info;
            File file = getApkFile();

            // The checkpoint is reloaded on every start, so one written by an earlier run or
            // another handler is seen.
            Application application = CGApp.getApplicationContext();
            SharedPreferences prefs = application.getSharedPreferences("mini_download_cache", 0);
            this.cache.url = prefs.getString("url", "");
            this.cache.progress = prefs.getLong("progress", 0L);
            this.cache.lastModified = prefs.getLong("last", 0L);
            this.cache.md5 = prefs.getString("md5", "");

            // The downloader is created once per handler and reused by later starts.
            if (this.downloader == null) {
                this.downloader = GamingUtil.createDownloader();
            }
            // 缓存记录的修改时间与文件一致，或相差不足一分钟
            Long lastModified = this.cache.lastModified;
            long lastModified2 = file.lastModified();
            // Example: a cached time of 1000000 and a file time of 1030000 differ by 30000 ms,
            // under 60000, so the file still counts as the checkpointed one; a 90000 ms gap makes
            // justAlive false.
            boolean justAlive = true;
            if (lastModified == null || lastModified.longValue() != lastModified2) {
                Long lastModified3 = this.cache.lastModified;
                if (lastModified3 == null || Math.abs(lastModified3.longValue() - file.lastModified()) >= 60000) {
                    justAlive = false;
                }
            }

            // The saved progress is reused as the offset only when no redownload is forced, the
            // URL is unchanged, the APK exists as a regular file and its time matches; any other
            // case restarts from 0.
            long start =
                    (forceRedownload || !TextUtils.equals(this.cache.url, info.downloadUrl) || !file.exists() || !file.isFile() || !justAlive) ? 0L : this.cache.progress;

            Long cachedLastModified = this.cache.lastModified;
            if (cachedLastModified == null || cachedLastModified.longValue() != file.lastModified()) {
                Logger.debug("MiniDownloadHandler", "mCache.mLastModified: " + this.cache.lastModified + ", apk.lastModified(): " + file.lastModified());
            }
            // Cleared before the transfer so isDownloadComplete cannot report an old file as
            // finished while a new download runs.
            MiniV1Config.INSTANCE.saveBoolean("mini_store", "is_download_complete", false);
            // setFullSpeed must follow this line, because it writes the rate limit into task and
            // leaves nothing to apply while task is null.
            this.task = new DownloadRequest(info.downloadUrl, getSaveDir(), this.apkFileName, start);
            setFullSpeed(fullSpeed);

            // Starts the transfer, then registers this handler as the callback that receives size,
            // check, progress, pause, failure and success events.
            DownloadTask downloadTask = this.downloader;
            ((DownloadTask2) downloadTask).start(this.task);

            DownloadTask downloadTask2 = this.downloader;
            ((DownloadTask2) downloadTask2).callback = this;

            for (MiniDownloadListener listener : this.listeners) {
                if (listener != null) {
                    listener.onStart(info);
                }
            }
        }

        /**
         * Decides whether the downloaded APK is accepted: false if it cannot be parsed as a
         * package archive, true if the APK check is disabled by config, otherwise true only when
         * its package name equals info.appId. Version mismatches never reject the file; they only
         * call VaInstallUtil.disableMergeInstall.
         */
        @WorkerThread
        @Override
        public boolean checkFile(File file) {
            String absolutePath = file.getAbsolutePath();
            PackageInfo packageArchiveInfo;
            // A missing or empty path, a path that is not a regular file, or a parse exception
            // leaves packageArchiveInfo null, and the check fails.
            if (absolutePath != null && absolutePath.length() != 0) {
                File apk = new File(absolutePath);
                if (apk.exists() && apk.isFile()) {
                    try {
                        packageArchiveInfo = CGApp.getApplicationContext().getPackageManager()
                                .getPackageArchiveInfo(apk.getAbsolutePath(), 0);
                    } catch (Exception e) {
                        Logger.logException("AppUtils", e);
                        packageArchiveInfo = null;
                    }
                } else {
                    packageArchiveInfo = null;
                }
            } else {
                packageArchiveInfo = null;
            }
            if (packageArchiveInfo == null) {
                Logger.error("MiniDownloadHandler", "onCheck, packageInfo == null");
                return false;
            }
            if (MibeTix.INSTANCE.isApkCheckDisabled()) {
                return true;
            }
            StringBuilder builder = new StringBuilder("package name: ").append(packageArchiveInfo.packageName)
                    .append(", mInfo?.appid: ");
            MiniDownloadData current = this.info;
            StringUtils2.appendAndLog(builder, current != null ? current.appId : null, "MiniDownloadHandler");
            try {
                PackageManager packageManager = CGApp.getApplicationContext().getPackageManager();
                // Flag 128 is GET_META_DATA, which fills metaData; a missing metaData bundle
                // throws and lands in the catch below.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(CGApp.getApplicationContext().getPackageName(), 128);
                int mergeVersionCode = applicationInfo.metaData.getInt("merge_version_code");
                String mergeVersionName = applicationInfo.metaData.getString("merge_version_name");
                if (mergeVersionName == null) {
                    mergeVersionName = "";
                }
                boolean versionCodeMatch;
                // Below API 28 the int versionCode is read; from 28 on, getLongVersionCode is cut
                // to int so both compare with the int meta-data value.
                if (Build.VERSION.SDK_INT < 28) {
                    Logger.info("MiniDownloadHandler", "onCheck versionCode " + packageArchiveInfo.versionCode);
                    versionCodeMatch = mergeVersionCode == packageArchiveInfo.versionCode;
                } else {
                    Logger.info("MiniDownloadHandler",
                            "onCheck longVersionCode " + (int) packageArchiveInfo.getLongVersionCode());
                    versionCodeMatch = mergeVersionCode == (int) packageArchiveInfo.getLongVersionCode();
                }
                String versionName = packageArchiveInfo.versionName;
                boolean versionNameMatch = ExtFunctionsKt.isEqual(mergeVersionName, versionName);
                MiniDownloadData data = this.info;
                boolean packageMatch = ExtFunctionsKt.isEqual(data != null ? data.appId : null, packageArchiveInfo.packageName);
                MiniDownloadData logInfo = this.info;
                Logger.info("MiniDownloadHandler", "onCheck, " + mergeVersionCode + ", " + versionCodeMatch
                        + ", " + mergeVersionName + ", " + versionName + ", "
                        + (logInfo != null ? logInfo.appId : null) + ", " + packageArchiveInfo.packageName);
                // With this config flag the version name is ignored; otherwise code, name and
                // package must all match to keep merge install enabled.
                if (MiniV1Config.INSTANCE.getBoolean("mini", "disable_merge_check_version_name", false)) {
                    if (!versionCodeMatch || !packageMatch) {
                        Logger.info("MiniDownloadHandler", "disableMergeInstall no check name");
                        VaInstallUtil.disableMergeInstall();
                    }
                } else if (!versionCodeMatch || !versionNameMatch || !packageMatch) {
                    Logger.info("MiniDownloadHandler", "disableMergeInstall");
                    VaInstallUtil.disableMergeInstall();
                }
                MiniDownloadData result = this.info;
                return ExtFunctionsKt.isEqual(result != null ? result.appId : null, packageArchiveInfo.packageName);
            } catch (Exception e) {
                Logger.logExceptionWithMessage("MiniDownloadHandler", e, "read mergeVersion with exception");
                VaInstallUtil.disableMergeInstall();
                MiniDownloadData result = this.info;
                return ExtFunctionsKt.isEqual(result != null ? result.appId : null, packageArchiveInfo.packageName);
            }
        }


        /**
         * Called with the remote size. It returns true, after firing onStart and
         * handleDownloadDone, only when the checkpoint shows this exact file already finished: the
         * same non-empty URL, saved progress equal to size, and a saved time equal to the APK's
         * time. Example: onSuccess(File) saved progress 52428800; a later size of 52428800 with an
         * unchanged file passes, while 52428799 returns false.
         */
        @Override
        public boolean isSizeValid(String url, long size) {
            boolean justAlive = true;
            // Stored before the early return, so pause reports use it even on a forced redownload.
            this.downloadSize = size;
            if (this.forceRedownload) {
                return false;
            }
            DownloadCache downloadCache = this.cache;
            long lastModified = getApkFile().lastModified();
            if (TextUtils.isEmpty(downloadCache.url) || !TextUtils.equals(downloadCache.url, url)) {
                justAlive = false;
            } else {
                Long progress = downloadCache.progress;
                if (progress == null || progress.longValue() != size) {
                    justAlive = false;
                } else {
                    Long cachedLastModified = downloadCache.lastModified;
                    if (cachedLastModified == null || cachedLastModified.longValue() != lastModified) {
                        justAlive = false;
                    }
                }
            }
            if (!justAlive) {
                return false;
            }
            for (MiniDownloadListener downloadListener : this.listeners) {
                MiniDownloadData miniDownloadData = this.info;
                if (!(miniDownloadData == null || downloadListener == null)) {
                    downloadListener.onStart(miniDownloadData);
                }
            }
            handleDownloadDone();
            return true;
        }

        /**
         * Sets the persistent complete flag and notifies onSuccess; reached for a finished
         * download, a file found already complete, patch paths without space, and a resume that
         * gives up without network.
         */
        public final void handleDownloadDone() {
            Logger.info("MiniDownloadHandler", "handleDownloadDone");
            MiniV1Config.INSTANCE.saveBoolean("mini_store", "is_download_complete", true);
            for (MiniDownloadListener listener : this.listeners) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }


        /**
         * Does nothing when info or context is null; patch mode depends on it running before
         * start, since this is the only code here that sets patch.
         */
        @Override
        public void init(Context context, MiniDownloadData info) {
            if (info != null && context != null) {
                // Index 0 is the APK size and index 1 the total; totalSize is later the progress
                // total and the base for checkpoint segments.
                long[] sizes = PatchUtil.getApkSizes(info.downloadUrl);
                this.apkSize = sizes[0];
                this.totalSize = sizes[1];
                Logger.info("MiniDownloadHandler", "init, downloadSpaceType: " + this.downloadSpaceType + ", patchSize: " + (this.totalSize - this.apkSize) + ", apkSize: " + this.apkSize + ", totalSize: " + this.totalSize);
                if (PatchUtil.hasSufficientSpace(this.downloadSpaceType)) {
                    this.patch = ServiceLocator.get(PlaybackContract.class);
                }
                if (MiniUtils.INSTANCE.isPackageInstalledMini(context, info.appId)) {
                    for (MiniDownloadListener listener : this.listeners) {
                        if (listener != null) {
                            listener.onInstalled();
                        }
                    }
                } else {
                    for (MiniDownloadListener listener : this.listeners) {
                        if (listener != null) {
                            listener.onPrepared();
                        }
                    }
                }
            }
        }

        @Override
        public void onProgress(long current, long total) {
            // Logs once every progressLogInterval calls, resetting the counter when it reaches 30.
            int count = this.progressCount + 1;
            this.progressCount = count;
            if (count == this.progressLogInterval) {
                Logger.info("MiniDownloadHandler", "download full apk onProgress, " + current + ", " + this.totalSize);
                this.progressCount = 0;
            }
            this.currentProgress = current;
            // A length no lookup cached is learnt from the download itself.
            if (this.totalSize <= 0) this.totalSize = total;
            for (MiniDownloadListener downloadListener : this.listeners) {
                if (downloadListener != null) {
                    downloadListener.onDownloading(current, this.totalSize);
                }
            }
            // 每下载完一段就记录一次断点
            long firstCacheDownloadProgress = this.totalSize / this.cacheSegments;
            // Example: totalSize 100000000 and 10 segments give a 10000000 step; the first
            // checkpoint fires past 10000000, then index 2 waits for 20000000. One call advances
            // at most one segment, so a jump past several boundaries is caught up on later calls,
            // and nothing is saved once current reaches totalSize.
            if (current > firstCacheDownloadProgress * this.cacheSegmentIndex && current < this.totalSize) {
                MiniDownloadData miniDownloadData = this.info;
                if (miniDownloadData != null) {
                    String url = miniDownloadData.downloadUrl;
                    long lastModified = getApkFile().lastModified();
                    // The checkpoint's md5 is the expected checksum from info, not a value
                    // computed from the file.
                    String md5 = this.info.checksum;
                    SharedPreferences.Editor editor = CGApp.getApplicationContext().getSharedPreferences("mini_download_cache", 0).edit();
                    editor.putString("url", url);
                    editor.putLong("progress", current);
                    editor.putLong("last", lastModified);
                    editor.putString("md5", md5);
                    editor.apply();
                }
                this.cacheSegmentIndex++;
            }
        }

        /**
         * Saves a checkpoint whose progress is the full file length, which is what lets
         * isSizeValid later recognise the finished file.
         */
        @Override
        public void onSuccess(File file) {
            Logger.info("MiniDownloadHandler", "onSuccess");
            MiniDownloadData miniDownloadData = this.info;
            if (miniDownloadData != null) {
                String url = miniDownloadData.downloadUrl;
                long length = file.length();
                long lastModified = file.lastModified();
                String md5 = this.info.checksum;
                SharedPreferences.Editor editor = CGApp.getApplicationContext().getSharedPreferences("mini_download_cache", 0).edit();
                editor.putString("url", url);
                editor.putLong("progress", length);
                editor.putLong("last", lastModified);
                editor.putString("md5", md5);
                editor.apply();
            }
            // With enough space, marks the APK ready in the "cg_mini_local" preferences and hands
            // off to the patch instead of finishing, so listeners get no onSuccess on this path.
            if (PatchUtil.hasSufficientSpace(this.downloadSpaceType)) {
                Context applicationContext = CGApp.getApplicationContext();
                SharedPreferences sp = MiniLocalStore.cachedPrefs;
                // The preferences object is cached in MiniLocalStore.cachedPrefs on first use and
                // reused afterwards.
                if (sp == null) {
                    SharedPreferences local =
                            applicationContext.getSharedPreferences("cg_mini_local", 0);
                    sp = local;
                    MiniLocalStore.cachedPrefs = local;
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("patch_mini_apk_ready", true);
                editor.apply();
                boolean fullSpeed = this.fullSpeed;
                Logger.info("MiniDownloadHandler", "start downloadPatch");
                PlaybackContract patch = this.patch;
                if (patch != null) {
                    patch.notifyState(new DownloadPatchCallback(this), fullSpeed);
                }
                return;
            }

            handleDownloadDone();
        }

        /**
         * Checkpoints the paused position with an empty md5, then reports currentProgress and
         * downloadSize to listeners rather than the progress argument.
         */
        @Override
        public void onPaused(long progress) {
            MiniDownloadData miniDownloadData = this.info;
            if (miniDownloadData != null) {
                String url = miniDownloadData.downloadUrl;
                long lastModified = getApkFile().lastModified();
                SharedPreferences.Editor editor = CGApp.getApplicationContext().getSharedPreferences("mini_download_cache", 0).edit();
                editor.putString("url", url);
                editor.putLong("progress", progress);
                editor.putLong("last", lastModified);
                editor.putString("md5", "");
                editor.apply();
            }
            for (MiniDownloadListener downloadListener : this.listeners) {
                if (downloadListener != null) {
                    downloadListener.onPaused(this.currentProgress, this.downloadSize);
                }
            }
        }

        /**
         * The failure position is saved as a checkpoint before the code is mapped, so a later
         * start can resume from it.
         */
        @Override
        public void onFail(int errorCode, long progress) {
            String resString;
            Logger.error("MiniDownloadHandler", "onFail, " + errorCode + ", " + progress);
            MiniDownloadData miniDownloadData = this.info;
            if (miniDownloadData != null) {
                String url = miniDownloadData.downloadUrl;
                long lastModified = getApkFile().lastModified();
                SharedPreferences.Editor editor = CGApp.getApplicationContext().getSharedPreferences("mini_download_cache", 0).edit();
                editor.putString("url", url);
                editor.putLong("progress", progress);
                editor.putLong("last", lastModified);
                editor.putString("md5", "");
                editor.apply();
            }
            // Codes 1 to 6 map to user-cancel, network, no-space, check, unknown and timeout
            // messages; any other code throws after the checkpoint is written and before listeners
            // are told.
            switch (errorCode) {
                case 1:
                    resString = getResString(R.string.enhance_upgrade_err_user_cancel);
                    break;
                case 2:
                    resString = getResString(R.string.enhance_upgrade_err_net_error);
                    break;
                case 3:
                    resString = getResString(R.string.enhance_upgrade_err_no_space);
                    break;
                case 4:
                    resString = getResString(R.string.enhance_upgrade_err_check_error);
                    break;
                case 5:
                    resString = getResString(R.string.enhance_upgrade_err_unknow_error);
                    break;
                case 6:
                    resString = getResString(R.string.enhance_upgrade_connection_timeout);
                    break;
                default:
                    throw new IllegalArgumentException("unknown error code");
            }
            for (MiniDownloadListener downloadListener : this.listeners) {
                if (downloadListener != null) {
                    downloadListener.onError(errorCode, resString);
                }
            }
        }

        /**
         * Stops, then releases the downloader, and calls onEnter on the patch if init obtained
         * one.
         */
        @Override
        public void destroy() {
            Logger.info("MiniDownloadHandler", "destroy");
            DownloadTask downloadTask = this.downloader;
            if (downloadTask != null) {
                ((DownloadTask2) downloadTask).stop();
            }
            DownloadTask downloadTask2 = this.downloader;
            if (downloadTask2 != null) {
                ((DownloadTask2) downloadTask2).release();
            }
            PlaybackContract patch = this.patch;
            if (patch != null) {
                patch.onEnter();
            }
        }

        /**
         * In patch mode with space and no network, each call counts an attempt: calls one to three
         * (counts 0, 1, 2, below maxResumeRetry) report error 2, and the fourth and later calls
         * finish through handleDownloadDone, all without onResume. With network the patch is reset
         * and listeners get onResume, as on the plain path after downloader.resume.
         */
        @Override
        public void onSuccess() {
            if (PatchUtil.hasSufficientSpace(this.downloadSpaceType) && PatchUtil.isPatchMode()) {
                Logger.info("MiniDownloadHandler", "resume patch, " + this.resumeRetryCount);
                if (!NetworkMonitor2.instance.isNetworkAvailable()) {
                    int retryCount = this.resumeRetryCount;
                    this.resumeRetryCount = retryCount + 1;
                    if (retryCount < this.maxResumeRetry) {
                        for (MiniDownloadListener downloadListener : this.listeners) {
                            if (downloadListener != null) {
                                downloadListener.onError(2, "resume patch no net");
                            }
                        }
                    } else {
                        handleDownloadDone();
                    }
                    return;
                } else {
                    PlaybackContract patch = this.patch;
                    if (patch != null) {
                        patch.onReset();
                    }
                }
            } else {
                Logger.info("MiniDownloadHandler", "resume");
                DownloadTask downloadTask = this.downloader;
                if (downloadTask != null) {
                    ((DownloadTask2) downloadTask).resume();
                }
            }
            for (MiniDownloadListener downloadListener2 : this.listeners) {
                if (downloadListener2 != null) {
                    downloadListener2.onResume();
                }
            }
        }

        /**
         * Patch mode calls onExit and reports totalSize as the total; the plain path pauses the
         * downloader and reports downloadSize.
         */
        @Override
        public void pause() {
            if (PatchUtil.hasSufficientSpace(this.downloadSpaceType) && PatchUtil.isPatchMode()) {
                Logger.info("MiniDownloadHandler", "pause patch");
                PlaybackContract patch = this.patch;
                if (patch != null) {
                    patch.onExit();
                }
                for (MiniDownloadListener downloadListener : this.listeners) {
                    if (downloadListener != null) {
                        downloadListener.onPaused(this.currentProgress, this.totalSize);
                    }
                }
                return;
            }
            Logger.info("MiniDownloadHandler", "pause");
            DownloadTask downloadTask = this.downloader;
            if (downloadTask != null) {
                ((DownloadTask2) downloadTask).pause();
            }
            for (MiniDownloadListener downloadListener2 : this.listeners) {
                if (downloadListener2 != null) {
                    downloadListener2.onPaused(this.currentProgress, this.downloadSize);
                }
            }
        }

        @Override
        public File getFile() {
            return getApkFile();
        }

        /**
         * Stores the choice and computes a limit as the measured bandwidth times the configured
         * percent, with full speed meaning Long.MAX_VALUE. In patch mode both values go to
         * patch.seekTo; otherwise the limit is written into the current DownloadRequest.
         */
        @Override
        public void setFullSpeed(boolean fullSpeed) {
            this.fullSpeed = fullSpeed;
            // A zero static rate means not yet loaded, so config supplies it once, with a default
            // of 80. Example: a bandwidth of 5000000 at 80 gives a limit of 4000000.
            if (DownloadSpeedLimit.downloadRateLimit == 0) {
                DownloadSpeedLimit.downloadRateLimit = MiniV1Config.INSTANCE.getInt("mini", "download_bandwidth_rate", 80);
            }
            long limitBandWidth = (long) (SpeedTestPrefs.getBandwidth() * DownloadSpeedLimit.downloadRateLimit / 100.0);
            Logger.info("DownloadSpeedStore", "download limitRate: " + DownloadSpeedLimit.downloadRateLimit + ", limit band width: " + limitBandWidth);
            if (PatchUtil.hasSufficientSpace(this.downloadSpaceType) && PatchUtil.isPatchMode()) {
                Logger.info("MiniDownloadHandler", "setFullSpeedDownload, set patch speed, " + fullSpeed + ", " + limitBandWidth);
                PlaybackContract patch = this.patch;
                if (patch != null) {
                    patch.seekTo(fullSpeed ? Long.MAX_VALUE : limitBandWidth, fullSpeed);
                }
            } else if (fullSpeed) {
                Logger.info("MiniDownloadHandler", "setFullSpeedDownload, full speed download");
                DownloadRequest task = this.task;
                if (task != null) {
                    task.downloadRateLimit = Long.MAX_VALUE;
                }
            } else {
                Logger.info("MiniDownloadHandler", "setFullSpeedDownload, limit:" + limitBandWidth);
                DownloadRequest downloadRequest = this.task;
                if (downloadRequest != null) {
                    downloadRequest.downloadRateLimit = limitBandWidth;
                }
            }
        }

        /**
         * True only when the APK file exists and the flag set by handleDownloadDone is still on; a
         * plain start clears the flag, so a restarted download reads as incomplete.
         */
        @Override
        public boolean isDownloadComplete() {
            File apkFile = getApkFile();
            return apkFile.exists() && apkFile.isFile() && MiniV1Config.INSTANCE.getBoolean("mini_store", "is_download_complete", false);
        }

        /**
         * The APK is always cg_mini_game_apk in the enhance folder under the app's external files
         * directory.
         */
        public final File getApkFile() {
            return new File(getSaveDir(), this.apkFileName);
        }

        public final String getSaveDir() {
            StringBuilder builder = new StringBuilder();
            File externalFilesDir = CGApp.getApplicationContext().getExternalFilesDir(null);
            return builder.append(externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null)
                    .append(File.separator).append(this.dirName).toString();
        }

        public final String getResString(int resId) {
            Application application = CGApp.getApplicationContext();
            String string = application.getString(resId);
            return string;
        }
    }

    /**
     * Fields stay null until start loads them from preferences; start and isSizeValid treat null
     * as a mismatch, so the offset falls back to 0.
     */
    public static final class DownloadCache {
        public String url;
        public Long progress;
        public Long lastModified;
        public String md5;
    }
}
