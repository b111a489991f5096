/*
 * Shared Runnable that looks up the AccountContract service through ServiceLocator and calls
 * refresh on it.
 */
package app.callback;

import app.plugin.ServiceLocator;
import ui.contract.AccountContract;

public final class ReleaseTask implements Runnable {
    public static final ReleaseTask INSTANCE = new ReleaseTask();

    @Override
    public final void run() {
        ServiceLocator.get(AccountContract.class).refresh();
    }
}
