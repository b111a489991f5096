/*
 * Typed GET whose reply is delivered as a UserInfoResponse; the caller supplies the full URL.
 */
package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

/**
 * GET of the signed-in user's info.
 */
public final class UserInfoRequest extends SimpleHttp.GetRequest<UserInfoResponse> {
    public UserInfoRequest(String url) {
        super(url);
    }
}
