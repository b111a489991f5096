/*
 * Receives the Boolean result of a ScreenshotSaveTask. On success it posts a MediaScanTask for the
 * same file to the main thread. On any other result, including null, it shows a failure toast.
 */
package obrevo.capture;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.obrevo.R;

import app.log.Logger;
import app.task.TaskExecutor;

import gaming.util.GamingUtil;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenshotCallback implements TaskExecutor.ResultCallbackItem {

    public final File destFile;

    public ScreenshotCallback(File destFile) {
        this.destFile = destFile;
    }

    @Override
    public void onResult(Object result) {
        Boolean bool = (Boolean) result;
        Logger.info("AbstractDownloader", "realScreenShot, onResult = " + bool);
        // Intrinsics.areEqual treats a null result as not TRUE, so a null counts as failure rather
        // than throwing on unboxing.
        if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
            CGApp.getMainHandler().post(new MediaScanTask(this));
            return;
        }
        GamingUtil.showStatusToastRes(R.string.gaming_screen_shot_save_failure);
    }
}
