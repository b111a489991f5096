/*
 * A ServiceHost that meets MiniBaseContract with a start method that does nothing.
 */
package app.web;

import app.plugin.MiniBaseContract;
import app.plugin.ServiceHost;

public final class DefaultWebPage
        extends ServiceHost
        implements MiniBaseContract {

    @Override
    public void start() {

    }
}
