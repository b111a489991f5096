/*
 * Logs each successful bind-captcha reply under the service tag, then forwards the raw string
 * unchanged; with a null listener the reply only reaches the log.
 */
package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

/**
 * Hands the raw bind-captcha reply to the caller's listener, when there is one.
 */
public final class BindCaptchaSuccessListener implements SimpleHttp.SuccessListener<String> {
    public final AccountService service;
    public final SimpleHttp.SuccessListener<String> listener;

    public BindCaptchaSuccessListener(AccountService service, SimpleHttp.SuccessListener<String> listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String response) {
        Logger.info(service.tag, "getVerifyCode success");
        // The null check lets a caller pass no listener when it only needs the captcha sent.
        if (listener != null) {
            listener.onSuccess(response);
        }
    }
}
