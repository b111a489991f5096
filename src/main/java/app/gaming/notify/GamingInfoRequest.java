/*
 * Fetches a GameInfo over HTTP for a MenuListeners instance. Success stores the result in
 * menu.gameData; success and failure both refresh the menu through MenuListeners.runOnMenu.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.lib.core.common.plugin.api.model.GameInfo;

public class GamingInfoRequest extends SimpleHttp.BaseRequest<GameInfo> {
    public final MenuListeners menu;

    public GamingInfoRequest(MenuListeners menu, String url) {
        super(url);
        this.menu = menu;
        successListener = this::onInfo;
        failListener = (code, msg) -> {
            MenuListeners.runOnMenu(menu, () -> menu.refreshMenu());
        };
    }

    public void onInfo(GameInfo info) {
        // Stored before the refresh is queued, so refreshMenu reads the new info.
        menu.gameData = info;
        MenuListeners.runOnMenu(menu, () -> menu.refreshMenu());
    }
}
