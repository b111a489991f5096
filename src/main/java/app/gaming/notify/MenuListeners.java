package app.gaming.notify;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.netstats.GamingContext;
import app.lib.core.common.plugin.api.model.GameInfo;
import app.network.ApiPaths;
import app.plugin.ServiceLocator;
import ui.contract.AccountContract;

/**
 * Query events the in-game menu posts on the bus, and their answerer: the notify view keeps one
 * instance registered while attached, which fetches the user info and the trial time left for the
 * menu and holds the running game's info.
 */
public class MenuListeners {
    @Nullable
    public View notifyView;
    @Nullable
    public GamingContext gamingContext;
    /** The running game's info from /api/v2/games/{code}; null until fetched. */
    @Nullable
    public GameInfo gameData;
    public final State state = new State();

    /** Progress flags of the menu data, cleared on each attach of the notify view. */
    public static final class State {
        public boolean started;
        public boolean requested;
        public boolean prompted;
        public boolean finished;
        public boolean notified;
    }

    public boolean shouldFetchGame() {
        return gameData == null;
    }

    /** Runs task on the notify view's thread once it is laid out; without a view it is dropped. */
    public void postWhenReady(Runnable task) {
        View view = notifyView;
        if (view != null) {
            view.post(task);
        }
    }

    public static void runOnMenu(MenuListeners menu, Runnable task) {
        menu.postWhenReady(task);
    }

    /** The game info arrived (or could not be had). */
    public void refreshMenu() {
        state.requested = true;
        refreshState();
    }

    /** Hands the game info to the menu once per attach. */
    public void refreshState() {
        if (gameData != null && !state.notified) {
            state.notified = true;
            ((EventBus2) EventBusHolder.bus).post(gameData);
        }
    }

    public void release() {
        ((EventBus2) EventBusHolder.bus).unregister(this);
        notifyView = null;
        gamingContext = null;
        state.finished = true;
    }

    @Subscribe("query user info")
    public void on(QueryUserInfoEvent event) {
        ServiceLocator.get(AccountContract.class).fetchUserInfo(event.callback::onResult, null);
    }

    @Subscribe("query trial remain")
    public void on(CloseEvent event) {
        GamingContext context = gamingContext;
        if (context == null || context.getRequest() == null) {
            return;
        }
        SimpleHttp.BaseRequest<TrialGameRemainResp> request = new SimpleHttp.BaseRequest<TrialGameRemainResp>(
                ApiPaths.format("/api/v2/game_time_remain?game_code=%s", context.getRequest().gameCode)) {
        };
        request.successListener = event.callback::onResult;
        SimpleHttp.instance.send(request);
    }

    public interface Callback<T> {
        void onResult(T data);
    }

    /** Asks for the current user info (time left, vip). */
    public static class QueryUserInfoEvent {
        @NonNull
        public final Callback<UserInfoResponse> callback;

        public QueryUserInfoEvent(@NonNull Callback<UserInfoResponse> callback) {
            this.callback = callback;
        }
    }

    /** Posted after the user chose to charge time: the user info is fetched again. */
    public static class ChargeEvent extends QueryUserInfoEvent {
        public ChargeEvent(@NonNull Callback<UserInfoResponse> callback) {
            super(callback);
        }
    }

    /** Posted when the menu opens from the ball: refreshes the user info. */
    public static class DismissEvent extends QueryUserInfoEvent {
        public DismissEvent(@NonNull Callback<UserInfoResponse> callback) {
            super(callback);
        }
    }

    /** Posted when the menu opens from the ball: asks for the trial game's remaining time. */
    public static class CloseEvent {
        @NonNull
        public final Callback<TrialGameRemainResp> callback;

        public CloseEvent(@NonNull Callback<TrialGameRemainResp> callback) {
            this.callback = callback;
        }
    }
}
