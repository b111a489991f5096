package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.http.PushNotifyResponse;

/**
 * GET of a page of the user's push messages, with the unread count.
 */
public final class PushMsgRequest extends SimpleHttp.GetRequest<PushNotifyResponse> {
    public PushMsgRequest(String url) {
        super(url);
    }
}
