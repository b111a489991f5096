/*
 * Holds one getNodeList call on the manager's wlcgGame as a TaskRunnable, so the call happens when
 * the task executes, not when it is built.
 */
package app.bridge.task;

import com.eldanex.bridge.listener.ResutCallBackListener;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred getNodeList call at priority 0.
 */
public class GetNodeListTask extends TaskRunnable {
    public final GameService manager;
    public final ResutCallBackListener callback;

    public GetNodeListTask(GameService manager, String name, ResutCallBackListener callback) {
        super(name, 0);
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // wlcgGame is read here at execute time, and the callback is passed through untouched.
        manager.wlcgGame.getNodeList(callback);
    }
}
