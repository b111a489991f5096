/*
 * Holds one openTouchForSurfaceView call on the manager's wlcgGame, made only when the task
 * executes.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred openTouchForSurfaceView call at priority 0.
 */
public class OpenTouchForSurfaceViewTask extends TaskRunnable {
    public final GameService manager;
    public final boolean enable;

    public OpenTouchForSurfaceViewTask(GameService manager, String name, boolean enable) {
        super(name, 0);
        this.manager = manager;
        this.enable = enable;
    }

    @Override
    public void execute() {
        // enable is forwarded exactly as given to the constructor.
        manager.wlcgGame.openTouchForSurfaceView(enable);
    }
}
