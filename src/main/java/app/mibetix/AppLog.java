package app.mibetix;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;

import java.util.ArrayList;
import java.util.List;

import app.context.AppContextHolder;
import app.log.Logger;

/**
 * Collects named app events; flush() reports the collected ones and clears them.
 */
public final class AppLog {
    public static final AppLog INSTANCE = new AppLog();
    public static final AppLog instance = INSTANCE;

    /** Game codes whose sessions may take screenshots; empty unless filled by config. */
    public static final List<String> screenShotGameCodeList = new ArrayList<>();

    private static final String TAG = "AppLog";
    private final List<String> pending = new ArrayList<>();

    private AppLog() {
    }

    public synchronized void track(String event) {
        Logger.i(TAG, "track", event);
        pending.add(event);
    }

    public void onRtcAttached() {
        track("rtc_attached");
    }

    public void flush() {
        List<String> events;
        synchronized (this) {
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (String event : events) {
            Logger.i(TAG, "report", event);
            ((ReporterImpl) AppContextHolder.reporter()).report(event);
        }
    }
}
