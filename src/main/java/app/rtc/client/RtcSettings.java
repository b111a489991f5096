package app.rtc.client;

import android.util.Log;

import androidx.annotation.Nullable;

import org.webrtcncg.Loggable;
import org.webrtcncg.Logging;

/**
 * The player's settings. Logging and the EGL decisions go to the configuration source once one is
 * set, and to android.util.Log before that.
 */
public class RtcSettings extends RtcLogger {
    /** Supplies logging and EGL decisions; set by CGRtcConfig. */
    @Nullable
    public volatile RtcLogger configSource;

    public volatile boolean debug;
    public volatile boolean useFixedViewId;
    public volatile boolean useSoftwareDecoder;
    public volatile boolean i420Sink;
    /** Codecs the client prefers, such as "h264" or "hevc,h264". */
    public volatile String preferredCodec = "";
    /** Receives the WebRTC library's own log; made on first use. */
    @Nullable
    public volatile Loggable loggable;
    @Nullable
    public volatile Logging.Severity logSeverity;

    public boolean useI420Sink() {
        return i420Sink;
    }

    /** Writes one message from the WebRTC library. */
    public void writeLog(String message, Logging.Severity severity, String tag) {
        if (severity == Logging.Severity.LS_ERROR) {
            e(tag, message);
        } else {
            log(tag, message);
        }
    }

    @Override
    public void log(String tag, Object... args) {
        RtcLogger source = configSource;
        if (source != null && source != this) {
            source.log(tag, args);
        } else {
            super.log(tag, args);
        }
    }

    @Override
    public void e(String tag, Object... args) {
        RtcLogger source = configSource;
        if (source != null && source != this) {
            source.e(tag, args);
        } else {
            Log.e(tag, join(args));
        }
    }

    @Override
    public boolean isEnableEgl2Cpu() {
        RtcLogger source = configSource;
        return source != null && source != this && source.isEnableEgl2Cpu();
    }

    @Override
    public boolean shouldUseEgl(boolean useGlView) {
        RtcLogger source = configSource;
        return source == null || source == this || source.shouldUseEgl(useGlView);
    }
}
