package d.a.a.a.env;

import app.log.Logger;
import app.plugin.ServiceHost;

/**
 * The "permission" plugin. It registers no service yet; its callers' interfaces come with later work.
 */
public final class PermissionPlugin extends ServiceHost {
    @Override
    public void start() {
        Logger.info(tag, "permission plugin started");
    }
}
