/*
 * Runnable run on its own thread that waits 500 ms, then asks its EventTracker to report the
 * launch event.
 */
package app.tracking;

public final class LaunchTask implements Runnable {

    @Override
    public final void  run() {
        try {
            Thread.sleep(500L);
            owner.reportAppLaunch();
        } catch (InterruptedException e) {
            // An interrupt during the wait is rethrown unwrapped and skips the report.
            throw sneakyThrow(e);
        }
    }

    public LaunchTask(EventTracker eventTracker) {
        this.owner = eventTracker;
    }
    public final EventTracker owner;

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
