package app.account.api;

import app.plugin.ServiceHost;

/**
 * The account plugin's HTTP side: its listeners log their outcome under this service's tag.
 */
public final class AccountService implements ServiceHost.Registered {
    public final String tag = "AccountHttpService";

    @Override
    public void onRegistered() {
    }
}
