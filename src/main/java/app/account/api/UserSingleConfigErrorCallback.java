/*
 * Logs a failed single-config request's code and message under the service tag. No callback is
 * told, so the caller never gets a result.
 */
package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

/**
 * Logs a failed single-config request.
 */
public final class UserSingleConfigErrorCallback implements SimpleHttp.FailListener {
    public final AccountService service;

    public UserSingleConfigErrorCallback(AccountService service) {
        this.service = service;
    }

    @Override
    public void onFail(int code, String msg) {
        Logger.error(service.tag, "get user config failed, " + code + ", " + msg);
    }
}
