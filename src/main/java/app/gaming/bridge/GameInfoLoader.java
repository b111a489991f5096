/*
 * Fetches a game's details from the games API using the request's game code. It then posts the
 * result on the event bus and hands display flags and optional overlay content to a
 * GameViewCallback. Calls return early, without a request, when there is no game code.
 */
package app.gaming.bridge;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.network.ApiPaths;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.gaming.netstats.GamingContext;
import app.gaming.notify.NoopErrorCallback;
import ui.model.GameInfo;

public class GameInfoLoader {
    public volatile boolean loading = false;

    public void loadGameInfo(final FrameLayout container, final GamingContext game, final GameViewCallback callback) {
        // The flag is only set when a response arrives, so after one success every later call
        // returns here.
        if (loading) {
            return;
        }
        if (game.getRequest() == null || TextUtils.isEmpty(game.getRequest().gameCode)) {
            return;
        }
        // 获取游戏信息，成功后只加载一次
        SimpleHttp.BaseRequest<GameInfo> request = new SimpleHttp.BaseRequest<GameInfo>(ApiPaths.build("/api/v1/games/%s", game.getRequest().gameCode)) {
            {
                successListener = res -> onLoaded(res);
                failListener = NoopErrorCallback.INSTANCE;
            }

            public void onLoaded(GameInfo res) {
                GameInfoLoader.this.loading = true;
                ((EventBus2) EventBusHolder.bus).post(res);
                // Flags are delivered before onShow, and onShow runs only when the response says
                // there is overlay content.
                callback.onState(res.showFloating, res.hideFullscreen);

                if (res.hasOverlay) {
                    callback.onShow(container, res.overlayContent);
                }
            }
        };
        SimpleHttp.client.enqueue(request);
    }
}
