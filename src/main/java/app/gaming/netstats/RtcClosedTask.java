package app.gaming.netstats;

/** Runs on the main thread after the RTC connection closed: stats polling stops. */
public final class RtcClosedTask implements Runnable {
    private final StatsReporter reporter;

    public RtcClosedTask(StatsReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        reporter.stop();
    }
}
