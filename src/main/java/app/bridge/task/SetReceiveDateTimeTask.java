package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred setReceiveDateTime call at priority 0. The plugin's Application is read when the task runs.
 */
public class SetReceiveDateTimeTask extends TaskRunnable {
    public final GameService manager;
    public final int offsetMs;

    public SetReceiveDateTimeTask(GameService manager, String name, int offsetMs) {
        super(name, 0);
        this.manager = manager;
        this.offsetMs = offsetMs;
    }

    @Override
    public void execute() {
        manager.wlcgGame.setReceiveDateTime(manager.agilePlugin.getApplication(), offsetMs);
    }
}
