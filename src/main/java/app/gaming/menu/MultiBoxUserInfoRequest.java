/*
 * Grouped HTTP request whose response is typed as MultiBoxUserInfo; it only passes the URL to the
 * base class.
 */
package app.gaming.menu;

import com.netease.android.cloudgame.gaming.data.MultiBoxUserInfo;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class MultiBoxUserInfoRequest extends SimpleHttp.GroupRequest<MultiBoxUserInfo> {
    public MultiBoxUserInfoRequest(String url) {
        super(url);
    }
}
