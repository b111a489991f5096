package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.ResponseLiveSetting;

/**
 * GET of the live-room setting of the current user.
 */
public final class LiveSettingRequest extends SimpleHttp.GetRequest<ResponseLiveSetting> {
    public LiveSettingRequest(String url) {
        super(url);
    }
}
