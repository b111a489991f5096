/*
 * Holds an activity, an HEVC flag and a listener so that a later execute can start a HEVC playback
 * performance check on the game object. The constructor fixes the second TaskRunnable argument at
 * 0.
 */
package app.bridge.task;

import android.app.Activity;

import com.eldanex.bridge.listener.CheckPlayPerformanceListener;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

public class CheckPlayPerformanceTask extends TaskRunnable {
    public final GameService manager;
    public final Activity activity;
    public final boolean enableHevc;
    public final CheckPlayPerformanceListener performanceListener;

    public CheckPlayPerformanceTask(GameService manager, String name, Activity activity, boolean enableHevc, CheckPlayPerformanceListener performanceListener) {
        super(name, 0);
        this.manager = manager;
        this.activity = activity;
        this.enableHevc = enableHevc;
        this.performanceListener = performanceListener;
    }

    @Override
    public void execute() {
        // The task keeps no result; whatever the check produces goes to performanceListener, which
        // is passed through unchanged.
        manager.wlcgGame.checkHevcPlayPerformance(activity, enableHevc, performanceListener);
    }
}
