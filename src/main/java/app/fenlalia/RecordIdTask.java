package app.fenlalia;

import v.a.b.task.TaskRunnable;

/**
 * Passes recordId to host.crashCatch at priority 0. A failing setter is logged, not thrown.
 */
public class RecordIdTask extends TaskRunnable {
    public final CrashCatchPlugin host;
    public final String recordId;

    public RecordIdTask(CrashCatchPlugin host, String name, String recordId) {
        super(name, 0);
        this.host = host;
        this.recordId = recordId;
    }

    @Override
    public void execute() {
        host.crashCatch.setRecordId(recordId);
    }
}
