package ui.contract;

import app.mini.game.core.common.LoadState;

/**
 * Delivers the load state through a single callback.
 */
public interface LoadCallback {
    void onLoaded(LoadState loadState);
}
