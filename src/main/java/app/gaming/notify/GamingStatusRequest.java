/*
 * Group HTTP request whose success and failure listeners are shared singletons that take no
 * action, so its responses are ignored.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;

public class GamingStatusRequest extends SimpleHttp.GroupRequest<SimpleHttp.Response> {
    public GamingStatusRequest(MenuListeners parent, String url) {
        super(url);
        this.failListener = NoopErrorCallbackD.INSTANCE;
        this.successListener = NoopResponseHandlerB.INSTANCE;
    }
}
