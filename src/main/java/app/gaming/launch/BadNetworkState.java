package app.gaming.launch;

public final class BadNetworkState {
    public final boolean latencyDetected;
    public final long bitsPerSecond;

    public BadNetworkState(boolean z, long j) {
        this.latencyDetected = z;
        this.bitsPerSecond = j;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof BadNetworkState) {
                BadNetworkState badNetworkState = (BadNetworkState) obj;
                // Equal only when both the flag and the rate match; null or any other type gives
                // false.
                if (!(this.latencyDetected == badNetworkState.latencyDetected) || !(this.bitsPerSecond == badNetworkState.bitsPerSecond)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The hash is the rate's Long hash plus 31 for a true flag, so (true, 1000) hashes to 1031
        // and (false, 1000) to 1000.
        int i = this.latencyDetected ? 1 : 0;
        return Long.hashCode(this.bitsPerSecond) + (i * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BadNetwork(latencyDetected=");
        sb.append(this.latencyDetected);
        sb.append(", bps=");
        sb.append(this.bitsPerSecond);
        sb.append(")");
        return sb.toString();
    }
}
