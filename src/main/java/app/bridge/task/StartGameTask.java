/*
 * Captures everything startGame needs (the Activity, the FrameLayout to render into, the
 * StartGameEntity and the WLCGListener) and hands all of it to the manager's wlcgGame in one call
 * when execute runs.
 */
package app.bridge.task;

import android.app.Activity;
import android.widget.FrameLayout;
import com.eldanex.bridge.entity.StartGameEntity;
import com.eldanex.bridge.listener.WLCGListener;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred startGame call at priority 0. It holds the Activity and the render layout until the plugin is ready.
 */
public class StartGameTask extends TaskRunnable {
    public final GameService manager;
    public final Activity activity;
    public final FrameLayout parentLayout;
    public final StartGameEntity entity;
    public final WLCGListener callback;

    public StartGameTask(GameService manager, String name, Activity activity, FrameLayout parentLayout, StartGameEntity entity, WLCGListener callback) {
        super(name, 0);
        this.manager = manager;
        this.activity = activity;
        this.parentLayout = parentLayout;
        this.entity = entity;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // wlcgGame is read from the manager at run time, not when the task is constructed.
        manager.wlcgGame.startGame(activity, parentLayout, entity, callback);
    }
}
