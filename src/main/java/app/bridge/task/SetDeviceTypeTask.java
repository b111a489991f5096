/*
 * Holds one setDeviceType call on the manager's wlcgGame, made when the task executes.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred setDeviceType call at priority 0.
 */
public class SetDeviceTypeTask extends TaskRunnable {
    public final GameService manager;
    public final int deviceType;

    public SetDeviceTypeTask(GameService manager, String name, int deviceType) {
        super(name, 0);
        this.manager = manager;
        this.deviceType = deviceType;
    }

    @Override
    public void execute() {
        // deviceType is forwarded unchanged, with no range check.
        manager.wlcgGame.setDeviceType(deviceType);
    }
}
