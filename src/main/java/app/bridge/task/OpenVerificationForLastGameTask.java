/*
 * Holds one openVerificationForLastGameData call on the manager's wlcgGame, made only when the
 * task executes.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred openVerificationForLastGameData call at priority 0.
 */
public class OpenVerificationForLastGameTask extends TaskRunnable {
    public final GameService manager;
    public final boolean open;

    public OpenVerificationForLastGameTask(GameService manager, String name, boolean open) {
        super(name, 0);
        this.manager = manager;
        this.open = open;
    }

    @Override
    public void execute() {
        // The open flag is forwarded unchanged at execute time.
        manager.wlcgGame.openVerificationForLastGameData(open);
    }
}
