package d.a.a.a.b.image;

import app.log.Logger;
import app.plugin.ServiceHost;

/**
 * The "image" plugin. It registers no service yet; its callers' interfaces come with later work.
 */
public final class ImagePlugin extends ServiceHost {
    @Override
    public void start() {
        Logger.info(tag, "image plugin started");
    }
}
