/*
 * Holds one getNode(callback) call on the manager's wlcgGame as a TaskRunnable, made only when the
 * task executes.
 */
package app.bridge.task;

import com.eldanex.bridge.listener.ResutCallBackListener;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred getNode call at priority 0.
 */
public class GetNodeTask extends TaskRunnable {
    public final GameService manager;
    public final ResutCallBackListener callback;

    public GetNodeTask(GameService manager, String name, ResutCallBackListener callback) {
        super(name, 0);
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // wlcgGame is read at execute time; the callback is passed through untouched.
        manager.wlcgGame.getNode(callback);
    }
}
