package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred sendCameraEncodeStream call at priority 0. It keeps the frame array as given, without copying.
 */
public class SendCameraEncodeStreamTask extends TaskRunnable {
    public final GameService manager;
    public final byte[] data;

    public SendCameraEncodeStreamTask(GameService manager, String name, byte[] data) {
        super(name, 0);
        this.manager = manager;
        this.data = data;
    }

    @Override
    public void execute() {
        manager.wlcgGame.sendCameraEncodeStream(data);
    }
}
