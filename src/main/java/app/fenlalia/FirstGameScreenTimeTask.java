/*
 * A priority-0 task that, when run, hands the first-screen time captured at construction to the
 * host's crashCatch, so the value is fixed before the task runs.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

public class FirstGameScreenTimeTask extends TaskRunnable {
    public final CrashCatchPlugin host;
    public final long firstScreenTime;

    @Override
    public void execute() {
        host.crashCatch.setFirstGameScreenTime(firstScreenTime);
    }

    public FirstGameScreenTimeTask(CrashCatchPlugin host, String name, long firstScreenTime) {
        super(name, 0);
        this.host = host;
        this.firstScreenTime = firstScreenTime;
    }
}
