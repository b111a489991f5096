/*
 * Runs after a screenshot file is written. It broadcasts a media scanner request so the saved file
 * gets indexed, then shows a success toast.
 */
package obrevo.capture;

import android.content.Intent;
import android.net.Uri;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.obrevo.R;

import app.log.Logger;

import gaming.util.GamingUtil;

public final class MediaScanTask implements Runnable {

    public final ScreenshotCallback result;

    public MediaScanTask(ScreenshotCallback result) {
        this.result = result;
    }

    @Override
    public final void run() {
        Logger.info("AbstractDownloader", "onResult destFile.absolutePath = " + result.destFile.getAbsolutePath());
        // The file comes from the destFile of the ScreenshotCallback that posted this task.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(result.destFile));
        CGApp.getContext().sendBroadcast(intent);
        GamingUtil.showSuccessToastRes(R.string.gaming_screen_shot_save_success);
    }
}
