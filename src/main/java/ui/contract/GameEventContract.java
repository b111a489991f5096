/*
 * Adds no methods to RegisteredService, so it serves only as a distinct service type.
 */
package ui.contract;

import app.mini.game.core.plugin.service.RegisteredService;

public interface GameEventContract extends RegisteredService {
}
