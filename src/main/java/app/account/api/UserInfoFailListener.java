package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

/**
 * Logs a failed user info request and tells the caller's listener, when there is one.
 */
public final class UserInfoFailListener implements SimpleHttp.FailListener {
    public final AccountService service;
    public final SimpleHttp.FailListener failListener;

    public UserInfoFailListener(AccountService service, SimpleHttp.FailListener failListener) {
        this.service = service;
        this.failListener = failListener;
    }

    @Override
    public void onFail(int code, String msg) {
        Logger.error(service.tag, "getUserInfo failed, " + code + ", " + msg);
        if (failListener != null) {
            failListener.onFail(code, msg);
        }
    }
}
