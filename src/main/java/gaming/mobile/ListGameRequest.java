/*
 * Base request whose response is typed as DisclaimerInfo; only the URL is passed to the parent.
 */
package gaming.mobile;

import com.netease.android.cloudgame.network.SimpleHttp;

import core.kit.shared.app.service.mini.data.DisclaimerInfo;

public class ListGameRequest extends SimpleHttp.BaseRequest<DisclaimerInfo> {

    public ListGameRequest(final MobileFragment fragment, String url) {
        super(url);
    }
}
