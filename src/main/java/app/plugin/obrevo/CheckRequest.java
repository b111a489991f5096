/*
 * Builds a SimpleHttp request that passes only the given request id to its base class.
 */
package app.plugin.obrevo;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class CheckRequest extends SimpleHttp.BaseRequest<SimpleHttp.Response> {

    public CheckRequest(String gameCode, String requestId) {
        super(requestId);
    }
}
