/*
 * Keeps a ua string and forwards it unchanged to the manager's wlcgGame.setUA when execute runs;
 * constructing the task calls nothing on the game.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred setUA call at priority 0.
 */
public class SetUaTask extends TaskRunnable {
    public final GameService manager;
    public final String ua;

    public SetUaTask(GameService manager, String name, String ua) {
        super(name, 0);
        this.manager = manager;
        this.ua = ua;
    }

    @Override
    public void execute() {
        manager.wlcgGame.setUA(ua);
    }
}
