/*
 * HTTP request whose result type is FreeGameLimitResponse; the constructor passes only the URL to
 * the SimpleHttp base request.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.FreeGameLimitResponse;

public final class FreeGameLimitRequest extends SimpleHttp.BaseRequest<FreeGameLimitResponse> {
   public FreeGameLimitRequest(String gameCode, String url) {
      super(url);
   }
}
