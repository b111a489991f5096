/*
 * A task carrying a debug-mode flag and a priority; when run, it passes the flag to the host's
 * crashCatch, and TaskRunnable.run logs any exception.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

public class DebugModeTask extends TaskRunnable {
    public final CrashCatchPlugin host;
    public final boolean debugMode;


    @Override
    public void execute() {
        host.crashCatch.setDebugMode(debugMode);
    }

    public DebugModeTask(CrashCatchPlugin host, String name, int priority, boolean debugMode) {
        super(name, priority);
        this.host = host;
        this.debugMode = debugMode;
    }
}
