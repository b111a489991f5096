/*
 * Group request that yields a plain SimpleHttp.Response and is built from a URL.
 */
package gaming.mobile;

import com.netease.android.cloudgame.network.SimpleHttp;

public class BasicGameRequest extends SimpleHttp.GroupRequest<SimpleHttp.Response> {

    public BasicGameRequest(final MobileFragment fragment, String url) {
        super(url);
    }
}
