/*
 * Holds one getNode call on the manager's wlcgGame with a node id, a speed-measure config and an
 * autoJump flag. It is made only when the task executes, and all four values are stored unchanged.
 */
package app.bridge.task;

import com.eldanex.bridge.entity.MeasureSpeedConfigEnum;
import com.eldanex.bridge.listener.ResutCallBackListener;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred getNode call with a speed-measure config, at priority 0.
 */
public class GetNodeMeasureTask extends TaskRunnable {
    public final GameService manager;
    public final String nodeId;
    public final MeasureSpeedConfigEnum measureSpeedConfig;
    public final boolean autoJump;
    public final ResutCallBackListener callback;

    public GetNodeMeasureTask(GameService manager, String name, String nodeId, MeasureSpeedConfigEnum measureSpeedConfig, boolean autoJump, ResutCallBackListener callback) {
        super(name, 0);
        this.manager = manager;
        this.nodeId = nodeId;
        this.measureSpeedConfig = measureSpeedConfig;
        this.autoJump = autoJump;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // The arguments go in constructor order, and wlcgGame is read at this point, not at
        // construction.
        manager.wlcgGame.getNode(nodeId, measureSpeedConfig, autoJump, callback);
    }
}
