package app.config;

/** Decoder workaround flags for high-resolution streams, read when the RTC settings are built. */
public final class P1080Util {

    /** When set, the renderer does not wait for a pending texture before drawing the next frame. */
    public static volatile boolean ignoreHasPendingTexture = false;

    private P1080Util() {
    }
}
