/*
 * Writes the image bytes to the destination file on a worker thread and returns whether the write
 * succeeded, as a Boolean for ScreenshotCallback.
 */
package obrevo.capture;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;

import app.log.Logger;
import app.base.common.core.analytics.ReporterFactory;
import app.cloud.gaming.core.util.ImageWriter;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

public final class ScreenshotSaveTask<V> implements Callable {

    public final byte[] imageData;
    public final File destFile;
    public final String gameCode;

    public ScreenshotSaveTask(byte[] imageData, File destFile, String gameCode) {
        this.imageData = imageData;
        this.destFile = destFile;
        this.gameCode = gameCode;
    }

    @Override
    public Object call() {
        boolean resultSave = false;
        try {
            // The report is sent only if writeBytes returns without throwing. If the report itself
            // throws after a successful write, true is still returned. If the write throws, the
            // result stays false.
            resultSave = ImageWriter.INSTANCE.writeBytes(imageData, destFile.getAbsolutePath());
            final ReporterImpl instance = (ReporterImpl) ReporterFactory.getReporter();
            HashMap map = new HashMap();
            map.put("game_code", gameCode);
            instance.report("screenshot_save", map);
        } catch (Exception e) {
            Logger.logThrowable("AbstractDownloader", e);
        }
        return resultSave;
    }
}
