/*
 * Holds one getNodeList(gameId, callback) call on the manager's wlcgGame, made only when the task
 * executes.
 */
package app.bridge.task;

import com.eldanex.bridge.listener.ResutCallBackListener;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred getNodeList(gameId, callback) call at priority 0.
 */
public class GetNodeListWithCallbackTask extends TaskRunnable {
    public final GameService manager;
    public final String gameId;
    public final ResutCallBackListener callback;

    public GetNodeListWithCallbackTask(GameService manager, String name, String gameId, ResutCallBackListener callback) {
        super(name, 0);
        this.manager = manager;
        this.gameId = gameId;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // gameId and callback are passed exactly as given to the constructor; a null gameId is not
        // checked here.
        manager.wlcgGame.getNodeList(gameId, callback);
    }
}
