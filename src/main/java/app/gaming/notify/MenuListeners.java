package app.gaming.notify;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

/**
 * Query events the in-game menu posts on the bus; a subscriber that can answer calls the event's
 * callback with the fetched data.
 */
public class MenuListeners {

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
