package app.rtc.monitor;

import androidx.annotation.Nullable;

/**
 * One parsed stats report for the game video: frame rates, counters, delays and the received
 * frame size. StatsReporter fills in packetLossPercent and bitrateMbps from two snapshots.
 */
public class StatsSnapshot {
    /** Set once a non-empty report array has been parsed. */
    public boolean valid;
    public double timestampMs;
    public int fpsReceived;
    public int fpsDecoded;
    public int fpsOutput;
    public long bytesReceived;
    public long packetsLost;
    public long packetsReceived;
    public long nackCount;
    /** Round-trip time of the active candidate pair. */
    public long latencyMs;
    public long packetLossPercent;
    public double bitrateMbps;
    public String decoderName = "";
    public String codecName = "";
    public String frameWidth = "";
    public String frameHeight = "";
    public int currentDelayMs;
    public int decodeMs;
    public int jitterMs;

    /** A whole number from text such as "30" or "29.97"; 0 when absent or not a number. */
    public int parseNumber(@Nullable String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public long parseLong(@Nullable String text, long fallback) {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int toInt(@Nullable String text) {
        return parseNumber(text);
    }
}
