/*
 * Registered service that exposes a MiniController through getGameHandler.
 */
package ui.contract;

import app.mini.game.core.plugin.service.RegisteredService;
import app.mini.game.core.plugin.ui.controller.MiniController;

public interface MiniGameContract extends RegisteredService {
    MiniController getGameHandler();
}
