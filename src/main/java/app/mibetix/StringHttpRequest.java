/*
 * A SimpleHttp request with a String response, built from a URL.
 */
package app.mibetix;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class StringHttpRequest extends SimpleHttp.BaseRequest<String> {
    public StringHttpRequest(String url) {
        super(url);
    }
}
