/*
 * Wraps one call that hands the stored oaid string to the manager's wlcgGame; the constructor only
 * stores its arguments, and nothing reaches the game until execute runs.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred setOAID call at priority 0.
 */
public class SetOaidTask extends TaskRunnable {
    public final GameService manager;
    public final String oaid;

    public SetOaidTask(GameService manager, String name, String oaid) {
        super(name, 0);
        this.manager = manager;
        this.oaid = oaid;
    }

    @Override
    public void execute() {
        manager.wlcgGame.setOAID(oaid);
    }
}
