/*
 * Holds one setCursorMode call on the manager's wlcgGame, made when the task executes.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred setCursorMode call at priority 0.
 */
public class SetCursorModeTask extends TaskRunnable {
    public final GameService manager;
    public final int mode;

    public SetCursorModeTask(GameService manager, String name, int mode) {
        super(name, 0);
        this.manager = manager;
        this.mode = mode;
    }

    @Override
    public void execute() {
        // mode is forwarded unchanged, with no range check.
        manager.wlcgGame.setCursorMode(mode);
    }
}
