/*
 * The Runnable the user-info callback stores as the owner's VIP-expiry timer; it calls
 * GamingUtil.applyDefaults on its AccountPlugin.
 */
package app.account;

import gaming.util.GamingUtil;

public final class RefreshTask implements Runnable {
    public final AccountPlugin owner;

    public RefreshTask(AccountPlugin owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        GamingUtil.applyDefaults(owner, null, null, 3, null);
    }
}
