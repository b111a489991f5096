package d.a.a.a.b.link;

import app.log.Logger;
import app.plugin.ServiceHost;

/**
 * The "link" plugin. It registers no service yet; its callers' interfaces come with later work.
 */
public final class LinkPlugin extends ServiceHost {
    @Override
    public void start() {
        Logger.info(tag, "link plugin started");
    }
}
