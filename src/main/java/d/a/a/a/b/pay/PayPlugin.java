package d.a.a.a.b.pay;

import app.log.Logger;
import app.plugin.ServiceHost;

/**
 * The "pay" plugin. It registers no service yet; its callers' interfaces come with later work.
 */
public final class PayPlugin extends ServiceHost {
    @Override
    public void start() {
        Logger.info(tag, "pay plugin started");
    }
}
