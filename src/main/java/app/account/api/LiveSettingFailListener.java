package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

/**
 * Logs a failed live-room setting request; the stored app key stays as it was.
 */
public final class LiveSettingFailListener implements SimpleHttp.FailListener {
    public final AccountService service;

    public LiveSettingFailListener(AccountService service) {
        this.service = service;
    }

    @Override
    public void onFail(int code, String msg) {
        Logger.error(service.tag, "get live setting failed, " + code + ", " + msg);
    }
}
