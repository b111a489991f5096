/*
 * Holds one setCameraEncodeConfig call on the manager's wlcgGame, made when the task executes.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred setCameraEncodeConfig call at priority 0.
 */
public class SetCameraEncodeConfigTask extends TaskRunnable {
    public final GameService manager;
    public final String config;

    public SetCameraEncodeConfigTask(GameService manager, String name, String config) {
        super(name, 0);
        this.manager = manager;
        this.config = config;
    }

    @Override
    public void execute() {
        // The config string goes through as stored; null or empty is not checked.
        manager.wlcgGame.setCameraEncodeConfig(config);
    }
}
