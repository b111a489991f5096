/*
 * Stores a low and high lag threshold so that a later execute sets the game object's audio/video
 * lag threshold range, with the second TaskRunnable argument fixed at 0.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

public class LagThresholdTask extends TaskRunnable {
    public final GameService manager;
    public final int lagThresholdLow;
    public final int lagThresholdHigh;

    public LagThresholdTask(GameService manager, String name, int low, int high) {
        super(name, 0);
        this.manager = manager;
        lagThresholdLow = low;
        lagThresholdHigh = high;
    }

    @Override
    public void execute() {
        manager.wlcgGame.setAVLagThreshold(lagThresholdLow, lagThresholdHigh);
    }
}
