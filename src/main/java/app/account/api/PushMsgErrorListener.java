/*
 * One shared, stateless listener that logs push-message failures with their code and message.
 */
package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

/**
 * Logs a failed push message request.
 */
public final class PushMsgErrorListener implements SimpleHttp.FailListener {
    public static final PushMsgErrorListener INSTANCE = new PushMsgErrorListener();

    private PushMsgErrorListener() {
    }

    @Override
    public void onFail(int code, String msg) {
        // It holds no AccountService, so it logs under the literal tag that AccountService.tag
        // also holds.
        Logger.error("AccountHttpService", "get push msgs failed, " + code + ", " + msg);
    }
}
