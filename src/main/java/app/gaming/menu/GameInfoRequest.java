/*
 * Fetches game info and routes the player either to a quality switch or to the pay dialog. The
 * constructor binds both listeners, so the request is ready to submit once built. On success the
 * bluray entry is checked; any failure is logged and falls back to the pay dialog.
 */
package app.gaming.menu;

import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.gaming.netstats.GamingContext;
import app.log.Logger;
import app.lib.core.common.plugin.api.model.GameInfo;

public class GameInfoRequest extends SimpleHttp.BaseRequest<GameInfo> {
    public final MobileMenuQualityView qualityView;
    public final GamingContext menuState;
    public final String gameId;
    public final UserInfoResponse userInfo;

    public GameInfoRequest(
            MobileMenuQualityView qualityView,
            String url, GamingContext menuState,
            String gameId, UserInfoResponse userInfo) {
        super(url);
        this.qualityView = qualityView;

        this.menuState = menuState;
        this.gameId = gameId;
        this.userInfo = userInfo;

        successListener = info -> handleGameInfo(menuState, gameId, userInfo, info);

        failListener = (code, msg) -> {
            Logger.error("get game info error, code = " + code + ", msg = " + msg);
            MobileMenuQualityView.accessShowPayDialog(qualityView, menuState, userInfo);
        };
    }

    public void handleGameInfo(GamingContext menuState, String gameId, UserInfoResponse userInfo, GameInfo info) {
        GameInfo.Bluray config = info.bluray;
        // Switching happens only when a bluray entry exists and is selectable; a missing entry
        // (null) is treated like a non-selectable one.
        if (config != null && config.selectable) {
            MobileMenuQualityView.accessSwitchQuality(qualityView, menuState, gameId);
        } else {
            MobileMenuQualityView.accessShowPayDialog(qualityView, menuState, userInfo);
        }
    }
}
