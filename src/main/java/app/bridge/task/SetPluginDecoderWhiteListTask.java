/*
 * Stores a white-list string with the priority the caller chose, and passes the string to the
 * manager's wlcgGame.setPluginDecoderWhiteList only when execute runs.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred setPluginDecoderWhiteList call; the caller chooses the priority.
 */
public class SetPluginDecoderWhiteListTask extends TaskRunnable {
    public final GameService manager;
    public final String whiteList;

    public SetPluginDecoderWhiteListTask(GameService manager, String name, int priority, String whiteList) {
        // Unlike the neighbouring setter tasks, which pass 0, this forwards the priority as given.
        super(name, priority);
        this.manager = manager;
        this.whiteList = whiteList;
    }

    @Override
    public void execute() {
        manager.wlcgGame.setPluginDecoderWhiteList(whiteList);
    }
}
