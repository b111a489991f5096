/*
 * Extends the download logging with sampled progress. onProgress logs only when the fraction lies
 * inside one of three fixed windows, so a long download yields a few progress lines rather than
 * one per callback.
 */
package plugin.listener;

import android.graphics.PointF;

import app.util.StringUtils2;
import app.plugin.util.LogTag;
import app.log.Logger;

import com.obrevo.file_downloader.Progress;

import java.util.ArrayList;
import java.util.List;

public class PartDownloadListener extends DownloadLogListener {
    public List<PointF> progressPoints;
    public PartDownloadListener(Object tag) {
        super(tag);
        this.logTag = LogTag.buildLogTag("PartLogDownload");
        this.progressPoints = new ArrayList<>();
        this.progressPoints.add(new PointF(0.1f, 0.2f));
        this.progressPoints.add(new PointF(0.4f, 0.5f));
        this.progressPoints.add(new PointF(0.7f, 0.8f));
    }

    @Override
    public void onProgress(Progress progress) {

        float fraction = progress.fraction;
        // Windows are inclusive and disjoint (0.1–0.2, 0.4–0.5, 0.7–0.8), so each call logs at
        // most once; a fraction of 0.45 logs, 0.3 does not.
        for (PointF pointF : progressPoints) {
            if (fraction >= pointF.x && fraction <= pointF.y) {
                Logger.debug(logTag, StringUtils2.startBuilder("download progress:").append(progress.toString()).toString());
            }
        }
    }
}
