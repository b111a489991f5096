package app.latency;

/** Outcome of probing one UDP target ("ip:port"): round-trip time and share of probes lost. */
public final class UdpResult {
    public final long latencyMs;
    /** 0 to 1. */
    public final double lossRate;

    public UdpResult(long latencyMs, double lossRate) {
        this.latencyMs = latencyMs;
        this.lossRate = lossRate;
    }

    /** 0 to 100: 100 for no delay and no loss, less for each 10 ms and each lost probe. */
    public int score() {
        if (lossRate >= 1.0) {
            return 0;
        }
        long score = 100 - latencyMs / 10 - Math.round(lossRate * 100);
        return (int) Math.max(0, score);
    }

    @Override
    public String toString() {
        return "UdpResult(latency=" + latencyMs + ", loss=" + lossRate + ")";
    }
}
