package app.fenlalia;

import v.a.b.task.TaskRunnable;

/**
 * The caller-chosen priority orders this among other tasks, with higher sorting first. A failing
 * setter is only logged.
 */
public class ReportUrlDomainTask extends TaskRunnable {
    public final CrashCatchPlugin host;
    public final String reportUrlDomain;


    @Override
    public void execute() {
        host.crashCatch.setReportUrlDomain(reportUrlDomain);
    }

    public ReportUrlDomainTask(CrashCatchPlugin host, String name, int priority, String reportUrlDomain) {
        super(name, priority);
        this.host = host;
        this.reportUrlDomain = reportUrlDomain;
    }
}
