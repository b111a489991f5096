/*
 * Computes download speed from the reporter's progress counters, writing the current progress and
 * time back so each call measures the interval since the previous call.
 */
package app.gaming.netstats;

import android.os.SystemClock;

import androidx.annotation.UiThread;

import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.IRtcReporter.RtcProp;

public final class DownloadSpeedCalculator {
    @UiThread
    public static double calcDownloadSpeed(IRtcReporter rtcReporter) {
        long cur = SystemClock.elapsedRealtime();
        long downloadProgress = rtcReporter.getPropValue(RtcProp.download_progress);
        long lastDownloadProgress = rtcReporter.getPropValue(RtcProp.last_download_progress);
        long curTimeStamp = rtcReporter.getPropValue(RtcProp.last_download_time);
        rtcReporter.reportProp(RtcProp.last_download_progress, downloadProgress);
        rtcReporter.reportProp(RtcProp.last_download_time, cur);
        // Zero stored progress, as on a first call, returns 0.0.
        if (lastDownloadProgress > 0L && cur > curTimeStamp) {
            double dt = (cur - curTimeStamp) / (double) 1000;
            // Converts bytes per second to megabits and rounds to two decimals: 2,621,440 bytes
            // over 2 s is 1.25 MiB/s, and times 8 gives 10.0.
            return (double) Math.round((double) (downloadProgress - lastDownloadProgress) / dt / (double) 1024 / (double) 1024 * (double) 8 * (double) 100) / (double) 100;
        } else {
            return 0.0;
        }
    }
}
