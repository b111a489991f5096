/*
 * Holds one openAutoReconnectServer call that also carries a timeout and a retry limit. It is made
 * on the manager's wlcgGame only when the task executes.
 */
package app.bridge.task;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred openAutoReconnectServer call with a timeout and a retry limit, at priority 0.
 */
public class OpenAutoReconnectServerWithLimitTask extends TaskRunnable {
    public final GameService manager;
    public final boolean open;
    public final int timeoutMs;
    public final int retryMaxCount;

    public OpenAutoReconnectServerWithLimitTask(GameService manager, String name, boolean open, int timeoutMs, int retryMaxCount) {
        super(name, 0);
        this.manager = manager;
        this.open = open;
        this.timeoutMs = timeoutMs;
        this.retryMaxCount = retryMaxCount;
    }

    @Override
    public void execute() {
        // timeoutMs and retryMaxCount go through as given; zero or negative values are not checked
        // here.
        manager.wlcgGame.openAutoReconnectServer(open, timeoutMs, retryMaxCount);
    }
}
