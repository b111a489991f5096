/*
 * Checks a server for a newer app version, downloads the APK into the app's private files
 * directory, checks it and hands it to the system installer. A single static `ServiceImpl` holds
 * the shared state: the registered listeners, the current response, a lazily made download task
 * and a record of the last download. The expected flow is `checkUpgrade`, then `prepareDownload`,
 * which loads the record and then calls `startDownload` through a content-length callback. After
 * that the task reports back through the `DownloadCallback2` methods, which persist the record and
 * fan events out to every listener. `installApk` opens the finished file with the platform
 * installer.
 */
package app.upgrade;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.content.FileProvider;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.R;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;
import com.netease.android.cloudgame.network.ContentLengthCache;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.context.AppContextHolder;
import app.network.ApiPaths;
import app.download.DownloadCallback2;
import app.download.DownloadCallbackHelper;
import app.download.DownloadRequest;
import app.download.DownloadTask;
import app.download.DownloadTask2;
import app.log.Logger;
import app.task.TaskExecutor;
import app.util.ProviderAuthorities;
import app.util.StringUtils2;

import gaming.util.GamingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class UpgradeManager {
    public static final String TAG = UpgradeManager.class.getSimpleName();

    /**
     * In-memory copy of the "enhance_upgrade_cache" preferences (url, progress, last, md5), filled
     * by `prepareDownload`.
     */
    public static class DownloadRecord {
        public String url;
        public long progress;
        public long lastModified;
        public String md5;

        // The md5 is accepted but not compared.
        public static boolean matches(DownloadRecord record, String url, long progress, long lastModified, String md5) {
            // A record with an empty URL never matches, so a fresh install with default
            // preferences always downloads. A match needs the same URL, a saved progress equal to
            // the expected length and an unchanged file modification time.
            return !TextUtils.isEmpty(record.url)
                && record.url.equals(url) && record.progress == progress && record.lastModified == lastModified;
        }
    }

    public interface DownloadListener {
        void onStart(@NonNull UpgradeResponse response);

        void onProgressChanged(long progress, long total);

        void onPause();

        void onResume();

        void onSuccess();

        void onError(int errorCode, String reason);
    }

    public interface UpgradeCallback {
        void onResponse(@NonNull UpgradeResponse response);
    }

    public interface Service {
    }

    /**
     * The single instance all callers share; callers cast it to `ServiceImpl` to reach its
     * methods.
     */
    public static final Service service = new ServiceImpl();

    public static class ServiceImpl implements Service, DownloadCallback2 {
        /**
         * A set, so a listener registered twice is still called once per event; the order of calls
         * is unspecified.
         */
        public final HashSet<DownloadListener> listeners = new HashSet<>(2);
        public final DownloadRecord cache = new DownloadRecord();
        @Nullable
        public DownloadTask downloader;
        @Nullable
        public UpgradeResponse response;

        @Override
        public boolean isSizeValid(String url, long expectedSize) {
            return DownloadCallbackHelper.isSizeValid(this, url, expectedSize);
        }

        public final String getDownloadDir() {
            // Resolves to the "enhance_upgrade" folder under the app's internal files directory,
            // so it needs no storage permission.
            return AppContextHolder.getContext().getFilesDir().getPath() + File.separator + "enhance_upgrade";
        }

        public final File getApkFile() {
            return new File(getDownloadDir(), "NCGUpgrade.apk");
        }

        public static boolean checkVersion(ServiceImpl self, UpgradeResponse response) {
            long version = response.version;
            if (version < 0) {
                return false;
            } else if (version == 0) {
                return false;
            }
            return false;
        }

        /**
         * Saves the URL, the paused byte position and the file's modification time so that a later
         * non-user start can resume from `pos`. The md5 is saved empty.
         */
        @Override
        public void onPaused(long pos) {
            if (response != null) {
                String url = response.downloadUrl;
                // `File.lastModified` returns 0 for a missing file, and that 0 is what gets
                // stored.
                long modified = getApkFile().lastModified();
                String md5 = "";
                SharedPreferences sharedPreferences = AppContextHolder.getContext().getSharedPreferences("enhance_upgrade_cache", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("url", url);
                editor.putLong("progress", pos);
                editor.putLong("last", modified);
                editor.putString("md5", md5);
                // `apply` updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();
            }
            for (DownloadListener l : listeners) {
                l.onPause();
            }
        }

        @Override
        public void onProgress(long pos, long total) {
            for (DownloadListener l : listeners) {
                l.onProgressChanged(pos, total);
            }
        }

        @Override
        public void onSuccess(File file) {
            if (response != null) {
                String url = response.downloadUrl;
                // Storing the full file length as progress is what lets `startDownload` later see
                // that it equals the content length and skip downloading again.
                long progress = file.length();
                long lastModified = file.lastModified();
                String md5 = response.md5;
                SharedPreferences sharedPreferences = AppContextHolder.getContext().getSharedPreferences("enhance_upgrade_cache", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("url", url);
                editor.putLong("progress", progress);
                editor.putLong("last", lastModified);
                editor.putString("md5", md5);
                editor.apply();
            }
            for (DownloadListener l : listeners) {
                l.onSuccess();
            }
        }

        @Override
        public void onFail(int errorCode, long progress) {
            // The record is saved before the error is translated, so even the failing case below
            // leaves a resumable position.
            if (response != null) {
                String url = response.downloadUrl;
                long lastModified = getApkFile().lastModified();
                String md5 = "";
                SharedPreferences sharedPreferences = AppContextHolder.getContext().getSharedPreferences("enhance_upgrade_cache", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("url", url);
                editor.putLong("progress", progress);
                editor.putLong("last", lastModified);
                editor.putString("md5", md5);
                editor.apply();
            }

            int msg_id;
            // Maps the download task's error codes 1–6 to localised messages for listeners.
            switch (errorCode) {
                case 1:
                    msg_id = R.string.enhance_upgrade_err_user_cancel;
                    break;
                case 2:
                    msg_id = R.string.enhance_upgrade_err_net_error;
                    break;
                case 3:
                    msg_id = R.string.enhance_upgrade_err_no_space;
                    break;
                case 4:
                    msg_id = R.string.enhance_upgrade_err_check_error;
                    break;
                case 5:
                    msg_id = R.string.enhance_upgrade_err_unknow_error;
                    break;
                case 6:
                    msg_id = R.string.enhance_upgrade_connection_timeout;
                    break;
                default:
                    // Any other code throws after the record is saved but before any listener
                    // hears of the failure.
                    throw new IllegalArgumentException("unknown error code");
            }

            String message = getResString(msg_id);
            for (DownloadListener l : listeners) {
                l.onError(errorCode, message);
            }
        }

        public final String getResString(int id) {
            return AppContextHolder.getContext().getString(id);
        }

        /**
         * Listeners are told of the resume even when no download task exists yet.
         */
        public void resume() {
            if (downloader != null) {
                ((DownloadTask2) downloader).resume();
            }
            for (DownloadListener l : listeners) {
                l.onResume();
            }
        }

        public void pause() {
            if (downloader != null) {
                ((DownloadTask2) downloader).pause();
            }
            for (DownloadListener l : listeners) {
                l.onPause();
            }
        }

        /**
         * Builds a request with fixed channel and game parameters plus this package's name and
         * version code. It sends the request through `SimpleHttp`. `silent` suppresses the error
         * toast, and `failCallback` may be null.
         */
        public void checkUpgrade(Context context,
                                 String gameCode,
                                 final boolean silent,
                                 final UpgradeCallback callback,
                                 @Nullable SimpleHttp.FailListener failCallback) {
            int currentVersion = CGApp.getAppInfo().versionCode;

            SimpleHttp.BaseRequest<UpgradeResponse> request = new SimpleHttp.BaseRequest<UpgradeResponse>(StringUtils2.concat(StringUtils2.createBuilder(), ApiPaths.DownloadEndpoints.apiHost, "/api/v2/micro_versions/@current")) {
                {
                    this.params.put("app_channel", "netease.ncg_cloudgame_offical");
                    this.params.put("ncg_channel", "qrsj_mini_cn");
                    this.params.put("game_code", "qrsj_mini_cn_1");
                    this.params.put("package_name", AppContextHolder.getContext().getPackageName());
                    this.params.put("version_code", currentVersion);

                    // For example, with a server version of 120 and a current version of 118,
                    // `hasUpgrade` and `isNewVersion` become true. With 118 or lower, both stay
                    // false and any APK left on disk is deleted.
                    successListener = response -> {
                        response.hasUpgrade = false;
                        response.isNewVersion = response.version > currentVersion;
                        if (silent) {
                            checkVersion(ServiceImpl.this, response);
                        }
                        // An empty `tips` from the server falls back to the built-in upgrade
                        // message.
                        response.tips = TextUtils.isEmpty(response.tips)
                            ? AppContextHolder.getContext().getString(R.string.enhance_upgrade_need)
                            : response.tips;
                        if (response.version > currentVersion) {
                            response.hasUpgrade = true;
                        } else {
                            // Removing the old package when there is no newer version stops a
                            // later `installApk` from installing a stale build.
                            File file = getApkFile();
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        callback.onResponse(response);
                    };

                    this.failListener = (code, message) -> {
                        // The toast shows the failure code in brackets; it is shown only when the
                        // check is not silent.
                        if (!silent) {
                            GamingUtil.showToastText("网络连接错误[" + code + "]");
                        }
                        if (failCallback != null) {
                            failCallback.onFail(code, message);
                        }
                    };

                }
            };
            SimpleHttp.GroupRequest.send(request);
        }

        @UiThread
        public void prepareDownload(UpgradeResponse response, boolean isUser) {
            this.response = response;
            File file = getApkFile();
            DownloadRecord cache = this.cache;

            SharedPreferences sharedPreferences = AppContextHolder.getContext().getSharedPreferences("enhance_upgrade_cache", 0);
            cache.url = sharedPreferences.getString("url", "");
            cache.progress = sharedPreferences.getLong("progress", 0);
            cache.lastModified = sharedPreferences.getLong("last", 0);
            cache.md5 = sharedPreferences.getString("md5", "");
            if (downloader == null) {
                downloader = GamingUtil.createDownloadTask();
            }
            String url = response.downloadUrl;
            Function0<Unit> callback = () -> startDownload(isUser, response, file);

            ContentLengthCache.fetchContentLength(url, callback);
        }


        @Override
        @WorkerThread
        public boolean checkFile(File apk) {
            PackageInfo info = null;
            final String apkPath = getApkFile().getAbsolutePath();

            boolean fileEmpty = false;
            if (apkPath == null || apkPath.length() == 0) {
                fileEmpty = true;
            }
            if (!fileEmpty) {
                File file = new File(apkPath);
                boolean fileExistent = file.exists() && file.isFile();
                if (fileExistent) {
                    try {
                        CGApp app = CGApp.INSTANCE;
                        // `getPackageArchiveInfo` gives null for a file that is not a readable
                        // package, and the check below then rejects the file.
                        info = CGApp.getContext().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    } catch (Exception e) {
                        Logger.error("AppUtils", e);
                    }
                }
            }

            if (info == null) {
                return false;
            }

            Logger.info(TAG, "package name: " + info.packageName);
            if (response == null) {
                return false;
            }
            if (!ExtFunctionsKt.textEquals(response.packageName, info.packageName)) {
                return false;
            }
            if (!TextUtils.isEmpty(response.md5)) {
                try {
                    // The expected hash is trimmed and compared without case, so " ABCD…" matches
                    // the lowercase "abcd…" from `md5Hex`.
                    if (!response.md5.trim().equalsIgnoreCase(md5Hex(new File(apkPath)))) {
                        return false;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    return false;
                }
            }
            return true;
        }

        /**
         * Reads the file in 8 KB chunks so a large APK is never held in memory whole. It returns
         * the 16-byte digest as 32 lowercase hex characters.
         */
        private static String md5Hex(File file) throws IOException, NoSuchAlgorithmException {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff keeps negative bytes from sign-extending, so -1 prints as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }

        /**
         * Does nothing if no APK exists. Below Android N a plain file URI is enough. From N on,
         * the file is offered through the `FileProvider` authority, and the intent grants read
         * permission so the installer can open it.
         */
        public void installApk(Context context) {
            File file = getApkFile();
            if (!file.exists()) {
                return;
            }
            Logger.debug(TAG, "current version : " + Build.VERSION.SDK_INT);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse("file://" + file.getPath()), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception ignore) {
                }
                return;
            }

            Uri uri = null;
            try {
                String packagename = context.getPackageName();
                Logger.debug(TAG, "current packageName : " + packagename);
                uri = FileProvider.getUriForFile(context, ProviderAuthorities.getAuthority(), file);
            } catch (IllegalArgumentException e) {
                // If the provider cannot serve the file, an empty VM policy drops StrictMode's
                // file-URI checks, so the plain file URI used instead can be passed to the
                // installer.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                uri = Uri.fromFile(file);
            } catch (Throwable t) {
                Logger.printError(t);
                // On any other failure the user gets the response's download URL, or the general
                // download page when the response has none.
                String url;
                if (response != null && !TextUtils.isEmpty(response.downloadUrl)) {
                    url = response.downloadUrl;
                } else {
                    ApiPaths apiPaths = ApiPaths.INSTANCE;
                    url = ApiPaths.DownloadEndpoints.downloadPageUrl;
                }
                openUrlOrCopy(context, url);
                return;
            }

            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception ignore) {
            }
        }

        /**
         * Tries to open the URL in a viewer, ignoring any failure. It then always copies the URL
         * to the clipboard and shows a toast, whether or not a viewer opened.
         */
        public void openUrlOrCopy(Context context, String url) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ignore) {
            }
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("", url);
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(clipData);
            }
            GamingUtil.showToastText("copied download url");
        }

        /**
         * Returns `Unit` so it can serve as the Kotlin `Function0` callback from
         * `prepareDownload`.
         */
        public Unit startDownload(boolean isUser, UpgradeResponse upgradeResponse, File file) {
            long pos = 0;
            // A download the user asked for skips both shortcuts and starts from byte 0.
            if (!isUser) {
                DownloadRecord downloadRecord = this.cache;
                String url = upgradeResponse.downloadUrl;
                CGApp app = CGApp.INSTANCE;
                // Reads the expected length saved under the URL in "content_length_file",
                // defaulting to 0. For example, with a length of 50000000 and a saved progress of
                // 50000000, and the file's modification time unchanged, listeners get `onStart`
                // and `onSuccess` and nothing is downloaded.
                long contentLength = CGApp.getContext().getSharedPreferences("content_length_file", 0).getLong(url, 0);
                // The file is already fully downloaded.
                if (DownloadRecord.matches(downloadRecord, url, contentLength, file.lastModified(), upgradeResponse.md5)) {
                    for (DownloadListener done : this.listeners) {
                        done.onStart(upgradeResponse);
                    }
                    for (DownloadListener l : this.listeners) {
                        l.onSuccess();
                    }
                    return Unit.INSTANCE;
                }
            }
            // Resume from the saved position if the partial file is unchanged.
            if (!isUser && this.cache.url.equals(upgradeResponse.downloadUrl) && file.exists() && file.isFile() && this.cache.lastModified == file.lastModified()) {
                pos = this.cache.progress;
            }
            DownloadTask downloadTask = this.downloader;
            // Writes to the same directory and file name as `getApkFile()`, so `checkFile` and
            // `installApk` find the result.
            DownloadRequest downloadRequest = new DownloadRequest(upgradeResponse.downloadUrl, getDownloadDir(), "NCGUpgrade.apk", pos);
            ((DownloadTask2) downloadTask).start(downloadRequest);
            ((DownloadTask2) this.downloader).callback = this;
            for (DownloadListener done2 : this.listeners) {
                done2.onStart(upgradeResponse);
            }
            return Unit.INSTANCE;
        }
    }

}
