/*
 * Checks each auth-token reply before it reaches the caller. A non-empty string goes to
 * listener.onSuccess. A null or "" reply is logged as a warning and turned into
 * failListener.onFail with code -2. So exactly one of the two listeners is called per reply.
 */
package app.account.api;

import android.text.TextUtils;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

/**
 * Hands a non-empty auth-token reply to the listener; an empty one counts as a failure.
 */
public final class AuthTokenSuccessListener implements SimpleHttp.SuccessListener<String> {
    public final AccountService service;
    public final SimpleHttp.SuccessListener<String> listener;
    public final SimpleHttp.FailListener failListener;

    public AuthTokenSuccessListener(AccountService service, SimpleHttp.SuccessListener<String> listener,
                                    SimpleHttp.FailListener failListener) {
        this.service = service;
        this.listener = listener;
        this.failListener = failListener;
    }

    @Override
    public void onSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            // When service is null, the tag falls back to the same literal that AccountService.tag
            // holds, so the warning is logged under one tag either way.
            Logger.warn(service != null ? service.tag : "AccountHttpService", "empty auth token reply");
            failListener.onFail(-2, "empty reply");
            return;
        }
        listener.onSuccess(response);
    }
}
