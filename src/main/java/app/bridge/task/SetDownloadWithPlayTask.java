/*
 * Holds one setDownloadWithPlay call on the manager's wlcgGame, made only when the task executes.
 */
package app.bridge.task;

import com.eldanex.bridge.listener.DownloadWithPlayListener;

import v.a.b.task.TaskRunnable;
import obrevo.game.GameService;

/**
 * Deferred setDownloadWithPlay call at priority 0.
 */
public class SetDownloadWithPlayTask extends TaskRunnable {
    public final GameService manager;
    public final DownloadWithPlayListener listener;

    public SetDownloadWithPlayTask(GameService manager, String name, DownloadWithPlayListener listener) {
        super(name, 0);
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void execute() {
        // The listener is passed through as given; a null one is not checked here.
        manager.wlcgGame.setDownloadWithPlay(listener);
    }
}
