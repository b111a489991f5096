/*
 * Stores a minimum and maximum bitrate so that a later execute passes both to the game object in
 * one call, using the task name given and a fixed 0 for the second TaskRunnable argument.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

public class BitrateRangeTask extends TaskRunnable {
    public final GameService manager;
    public final int minBitrate;
    public final int maxBitrate;

    public BitrateRangeTask(GameService manager, String name, int minBitrate, int maxBitrate) {
        super(name, 0);
        this.manager = manager;
        this.minBitrate = minBitrate;
        this.maxBitrate = maxBitrate;
    }

    @Override
    public void execute() {
        manager.wlcgGame.setBitrateRange(minBitrate, maxBitrate);
    }
}
