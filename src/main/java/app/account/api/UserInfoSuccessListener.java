/*
 * Forwards the parsed UserInfoResponse to the wrapped listener unchanged, with no logging or
 * checks.
 */
package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

/**
 * Hands the user info to the wrapped listener.
 */
public final class UserInfoSuccessListener<T> implements SimpleHttp.SuccessListener<UserInfoResponse> {
    public final SimpleHttp.SuccessListener<UserInfoResponse> listener;

    public UserInfoSuccessListener(SimpleHttp.SuccessListener<UserInfoResponse> listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(UserInfoResponse response) {
        // listener must be non-null, since there is no check before this call.
        listener.onSuccess(response);
    }
}
