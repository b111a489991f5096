/*
 * Handles a failed parameter request. It either retries through the plugin with an incremented
 * count or gives up with a null result.
 */
package app.plugin.obrevo;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

public final class ParamErrorCallback implements SimpleHttp.FailListener {
    public final ParamRequest paramRequest;

    @Override
    public final void onFail(int code, String ret) {
        // give up after the third retry
        if (paramRequest.retryCount > 2) {
            Logger.warn("ObreVo", "we had tried our best to get ticket,ignore this fail");
            ObreVoPlugin.ParamCallback callback = paramRequest.callback;
            if (callback != null) {
                callback.onParams(null);
            }
            return;
        }
        // Otherwise it retries with the count plus one. Starting from 0, attempts run at counts 0
        // through 3, and the one at 3 gives up, making four tries in all.
        paramRequest.plugin.requestParams(paramRequest.runtimeRequest, paramRequest.callback, paramRequest.retryCount + 1);
    }

    public ParamErrorCallback(ParamRequest paramRequest) {
        this.paramRequest = paramRequest;
    }
}
