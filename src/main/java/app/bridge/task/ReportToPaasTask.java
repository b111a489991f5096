/*
 * Stores a report code and payload so that a later execute has the game object report them through
 * its in-plugin reporting call, with the second TaskRunnable argument fixed at 0.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

public class ReportToPaasTask extends TaskRunnable {
    public final GameService manager;
    public final int reportCode;
    public final String reportPayload;

    public ReportToPaasTask(GameService manager, String name, int reportCode, String reportPayload) {
        super(name, 0);
        this.manager = manager;
        this.reportCode = reportCode;
        this.reportPayload = reportPayload;
    }

    @Override
    public void execute() {
        manager.wlcgGame.reportToPaasInPlugin(reportCode, reportPayload);
    }
}
