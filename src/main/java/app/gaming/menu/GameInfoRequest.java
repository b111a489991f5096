package app.gaming.menu;

import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.gaming.netstats.GamingContext;
import app.log.Logger;
import ui.data.GameInfo;

/**
 * Fetches GameInfo. The game continues only when a config is present and enabled; every other
 * outcome, including a failed request, opens the pay dialog.
 */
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

        // The listeners capture the constructor arguments, which are the same values stored in the
        // fields.
        successListener = info -> handleGameInfo(menuState, gameId, userInfo, info);

        failListener = (code, msg) -> {
            Logger.error("get game info error, code = " + code + ", msg = " + msg);
            MobileMenuQualityView.showPayDialogFor(qualityView, menuState, userInfo);
        };
    }

    /**
     * A missing config counts as disabled.
     */
    public void handleGameInfo(GamingContext menuState, String gameId, UserInfoResponse userInfo, GameInfo info) {
        GameInfo.Config config = info.config;
        if (config != null && config.enabled) {
            MobileMenuQualityView.continueWithGame(qualityView, menuState, gameId);
        } else {
            MobileMenuQualityView.showPayDialogFor(qualityView, menuState, userInfo);
        }
    }
}
