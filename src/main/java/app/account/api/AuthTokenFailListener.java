package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * Passes a failed auth-token request on to the given listener.
 */
public final class AuthTokenFailListener implements SimpleHttp.FailListener {
    public final SimpleHttp.FailListener listener;

    public AuthTokenFailListener(SimpleHttp.FailListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFail(int code, String msg) {
        listener.onFail(code, msg);
    }
}
