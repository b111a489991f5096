/*
 * Stores an app id, key and channel so that a later execute initializes the game SDK with them and
 * the application from manager.agilePlugin.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

public class InitSdkTask extends TaskRunnable {
    public final GameService manager;
    public final String sdkAppId;
    public final String sdkAppKey;
    public final String sdkChannel;

    public InitSdkTask(GameService manager, String name, int priority, String sdkAppId, String sdkAppKey, String sdkChannel) {
        // Unlike the sibling tasks, which fix this argument at 0, the caller chooses the priority.
        super(name, priority);
        this.manager = manager;
        this.sdkAppId = sdkAppId;
        this.sdkAppKey = sdkAppKey;
        this.sdkChannel = sdkChannel;
    }

    @Override
    public void execute() {
        manager.wlcgGame.init(sdkAppId, manager.agilePlugin.getApplication(), sdkAppKey, sdkChannel);
    }
}
