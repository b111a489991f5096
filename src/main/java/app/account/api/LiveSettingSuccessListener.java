/*
 * Forwards the parsed ResponseLiveSetting to the wrapped listener as-is, with no logging, checks
 * or change of thread.
 */
package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.ResponseLiveSetting;

/**
 * Hands the live-room setting to the wrapped listener.
 */
public final class LiveSettingSuccessListener<T> implements SimpleHttp.SuccessListener<ResponseLiveSetting> {
    public final SimpleHttp.SuccessListener<ResponseLiveSetting> listener;

    public LiveSettingSuccessListener(SimpleHttp.SuccessListener<ResponseLiveSetting> listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ResponseLiveSetting response) {
        // listener must be non-null: unlike the listeners that check first, a null one throws
        // NullPointerException here.
        listener.onSuccess(response);
    }
}
