package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * GET of an auth token for the signed-in user.
 */
public final class AuthTokenRequest extends SimpleHttp.GetRequest<String> {
    public AuthTokenRequest(String url) {
        super(url);
    }
}
