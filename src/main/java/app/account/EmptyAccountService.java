/*
 * Implements GameEventContract with a registration callback that does nothing.
 */
package app.account;

import ui.contract.GameEventContract;

public final class EmptyAccountService implements GameEventContract {
    @Override
    public void onRegistered() {
        // noops
    }
}
