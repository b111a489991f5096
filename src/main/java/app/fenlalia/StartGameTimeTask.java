package app.fenlalia;

import v.a.b.task.TaskRunnable;

/**
 * Passes the game start time to host.crashCatch. Failures in execute are logged by
 * TaskRunnable.run.
 */
public class StartGameTimeTask extends TaskRunnable {
    public final CrashCatchPlugin host;
    public final long startTime;

    @Override
    public void execute() {
        host.crashCatch.setStartGameTime(startTime);
    }

    public StartGameTimeTask(CrashCatchPlugin host, String name, long startTime) {
        super(name, 0);
        this.host = host;
        this.startTime = startTime;
    }
}
