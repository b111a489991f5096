/*
 * Finishes a screenshot download into a fixed destination path. Progress and pause events are
 * ignored. On success the file is handed to the media scanner so it shows up in the gallery, and a
 * success toast is shown. On failure the destination file is deleted and a failure message is
 * chosen by saveToAlbum. The size check is delegated to DownloadCallbackHelper.
 */
package app.mini.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.context.AppContextHolder;
import app.download.DownloadCallback2;
import app.download.DownloadCallbackHelper;
import app.log.Logger;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import gaming.util.GamingUtil;

import java.io.File;

public final class ScreenshotDownloadCallback implements DownloadCallback2 {

    public final LiteVideoDownloader downloader;
    public final String destPath;
    public final boolean saveToAlbum;

    public ScreenshotDownloadCallback(LiteVideoDownloader liteVideoDownloader, String str, boolean z) {
        this.downloader = liteVideoDownloader;
        this.destPath = str;
        this.saveToAlbum = z;
    }

    @Override
    public void onProgress(long j, long j2) {
    }

    @Override
    public void onPaused(long j) {
    }

    @Override
    public boolean checkFile(File file) {
        // A file counts as correct only when its absolute path matches destPath; a null file gives
        // a null path for the comparison.
        return ExtFunctionsKt.isSamePath(this.destPath, file != null ? file.getAbsolutePath() : null);
    }

    @Override
    public void onSuccess(File file) {
        Logger.info(this.downloader.logTag, "download success, file?.absolutePath: " + (file != null ? file.getAbsolutePath() : null) + " file.destFilePath: " + this.destPath);
        Context context = AppContextHolder.getContext();
        Uri uri = Uri.fromFile(file);
        // The scan broadcast registers the new image with the media store.
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        GamingUtil.showSuccessToastRes(R.string.gaming_screen_shot_save_success);
    }

    @Override
    public void onFail(int i, long j) {
        Logger.error(this.downloader.logTag, "download failed, " + i);
        // Deleting the destination removes any partial file, so a failed download leaves nothing
        // behind at that path.
        new File(this.destPath).delete();
        GamingUtil.showStatusToastRes(this.saveToAlbum ? R.string.gaming_screen_shot_save_failure : R.string.gaming_screen_shot_pc_failed_msg);
    }

    @Override
    public boolean isSizeValid(String str, long j) {
        return DownloadCallbackHelper.isSizeValid(this, str, j);
    }
}
