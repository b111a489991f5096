/*
 * A named, prioritized task that, when run through TaskRunnable, passes the stored flag to the
 * host's crashCatch setCanInitCrashSDK, with any exception logged rather than thrown.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

public class CanInitCrashSdkTask extends TaskRunnable {
    public final CrashCatchPlugin host;
    public final boolean canInitCrashSdk;


    @Override
    public void execute() {
        host.crashCatch.setCanInitCrashSDK(canInitCrashSdk);
    }

    public CanInitCrashSdkTask(CrashCatchPlugin host, String name, int priority, boolean canInitCrashSdk) {
        super(name, priority);
        this.host = host;
        this.canInitCrashSdk = canInitCrashSdk;
    }
}
