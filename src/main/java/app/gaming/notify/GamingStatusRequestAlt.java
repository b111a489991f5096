/*
 * Group HTTP request that attaches the shared NoopErrorCallback and EmptyResponseCallback
 * instances as its failure and success listeners.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;

public class GamingStatusRequestAlt extends SimpleHttp.GroupRequest<SimpleHttp.Response> {
    public GamingStatusRequestAlt(MenuListeners parent, String url) {
        super(url);
        this.failListener = NoopErrorCallback.INSTANCE;
        this.successListener = EmptyResponseCallback.INSTANCE;
    }
}
