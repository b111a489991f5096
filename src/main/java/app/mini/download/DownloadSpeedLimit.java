/*
 * A rate percentage shared process-wide, where 0 means it is not loaded yet.
 */
package app.mini.download;

public final class DownloadSpeedLimit {
    public static int downloadRateLimit;

}
