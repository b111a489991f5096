package app.rtc.client;

import androidx.annotation.Nullable;

/**
 * Process-wide access to the player's settings and logger, and to the pieces the renderers
 * register: the view that supplies the decoding surface, and the benchmark monitor.
 */
public final class AppLogger {
    public interface VideoSizeListener {
        void onVideoSizeChanged(int width, int height);
    }

    private static final RtcSettings SETTINGS = new RtcSettings();
    private static final SdpSettings SDP_SETTINGS = new SdpSettings();
    private static final VideoSizeListener LOG_SIZE = (width, height) ->
            SETTINGS.log("AppLogger", "video size", width, height);

    /** The render view supplying the decoding surface (a FrameDeliverer.SurfaceCallback). */
    @Nullable
    private static volatile Object surfaceCallback;
    @Nullable
    private static volatile Object benchmarkMonitor;

    private AppLogger() {
    }

    public static RtcSettings settings() {
        return SETTINGS;
    }

    public static SdpSettings sdpSettings() {
        return SDP_SETTINGS;
    }

    public static void setSurfaceCallback(@Nullable Object callback) {
        surfaceCallback = callback;
    }

    /** Hears decoded video size changes. */
    public static VideoSizeListener getVideoSizeListener() {
        return LOG_SIZE;
    }

    public static void setBenchmarkMonitor(@Nullable Object monitor) {
        benchmarkMonitor = monitor;
    }
}
