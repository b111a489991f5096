package d.a.a.a.protocol;

import app.plugin.ServiceHost;
import ui.contract.FloatingContract;

/**
 * The "protocol" plugin: serves the user-agreement consent window as FloatingContract.
 */
public final class ProtocolPlugin extends ServiceHost {
    @Override
    public void start() {
        registerService(FloatingContract.class, new ProtocolWindow());
    }
}
