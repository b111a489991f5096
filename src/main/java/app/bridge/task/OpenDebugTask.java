/*
 * Holds one openDebug call on the manager's wlcgGame, made when the task executes.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred openDebug call; the caller chooses the priority.
 */
public class OpenDebugTask extends TaskRunnable {
    public final GameService manager;
    public final boolean debug;

    /**
     * priority is handed to TaskRunnable unchanged, unlike the sibling tasks, which pass 0.
     */
    public OpenDebugTask(GameService manager, String name, int priority, boolean debug) {
        super(name, priority);
        this.manager = manager;
        this.debug = debug;
    }

    @Override
    public void execute() {
        manager.wlcgGame.openDebug(debug);
    }
}
