package app.mini.game.core.plugin.service;

import app.plugin.MiniBaseContract;

/**
 * The contracts that name this base register with a plugin host like every
 * {@link MiniBaseContract}.
 */
public interface RegisteredService extends MiniBaseContract {
}
