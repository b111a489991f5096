package speed;

/** Result of a bandwidth measurement: bits per second read from url, or the error that stopped it. */
public interface BandwidthResultListener {
    void onBandwidthDetected(String url, long bps, Exception error);
}
