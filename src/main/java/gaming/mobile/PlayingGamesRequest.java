/*
 * Response request built from a full URL; GamingPlugin.requestOrder creates it for the
 * games-playing path.
 */
package gaming.mobile;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class PlayingGamesRequest extends SimpleHttp.ResponseRequest<SimpleHttp.Response> {
    public PlayingGamesRequest(String gameCode, String url) {
        super(url);
    }
}
