/*
 * Holds one openAutoReconnectServer(open) call on the manager's wlcgGame, made when the task
 * executes.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred openAutoReconnectServer call at priority 0.
 */
public class OpenAutoReconnectServerTask extends TaskRunnable {
    public final GameService manager;
    public final boolean open;

    public OpenAutoReconnectServerTask(GameService manager, String name, boolean open) {
        super(name, 0);
        this.manager = manager;
        this.open = open;
    }

    @Override
    public void execute() {
        // The flag is forwarded as given at construction.
        manager.wlcgGame.openAutoReconnectServer(open);
    }
}
