/*
 * On a successful parameter fetch, prepares the response, stores it on the plugin, and passes it
 * to the caller's callback if one was given.
 */
package app.plugin.obrevo;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.obrevo.data.WLParamResponse;

public final class ParamSuccessCallback<T> implements SimpleHttp.SuccessListener {
    public final ParamRequest paramRequest;

    @Override
    public void onSuccess(Object obj) {
        WLParamResponse resp = (WLParamResponse) obj;

        // Runs before the response is stored or handed on, so both see its effect.
        resp.setBitrateRegion();
        paramRequest.plugin.paramResponse = resp;
        if (paramRequest.callback != null) {
            paramRequest.callback.onParams(resp);
        }
    }

    public ParamSuccessCallback(ParamRequest paramRequest) {
        this.paramRequest = paramRequest;
    }
}
