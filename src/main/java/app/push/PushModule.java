/*
 * On start, registers a new PushSocketService as the implementation of SocketContract with the
 * service host.
 */
package app.push;

import app.plugin.ServiceHost;
import ui.contract.SocketContract;

public final class PushModule extends ServiceHost {
    @Override
    public void start() {
        registerService(SocketContract.class, new PushSocketService());
    }

    public PushModule() {
    }
}
