/*
 * Writes the failed bind-captcha request's code and message to the error log under the service
 * tag; no listener is told.
 */
package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

/**
 * Logs a failed bind-captcha request.
 */
public final class BindCaptchaFailListener implements SimpleHttp.FailListener {
    public final AccountService service;

    public BindCaptchaFailListener(AccountService service) {
        this.service = service;
    }

    @Override
    public void onFail(int code, String msg) {
        // The getVerifyCode label matches the one the success listener logs, so both outcomes of a
        // request share a log name.
        Logger.error(service.tag, "getVerifyCode failed, " + code + ", " + msg);
    }
}
