/*
 * Grouped HTTP request for streaming parameters. It carries what its listeners need to finish or
 * retry: the plugin, the caller's callback, the retry count and the runtime request.
 */
package app.plugin.obrevo;

import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.obrevo.data.WLParamResponse;

public final class ParamRequest extends SimpleHttp.GroupRequest<WLParamResponse> {
    public final ObreVoPlugin plugin;
    public final ObreVoPlugin.ParamCallback callback;
    public final int retryCount;
    public final RuntimeRequest runtimeRequest;

    public ParamRequest(ObreVoPlugin plugin, ObreVoPlugin.ParamCallback callback, int retryCount, RuntimeRequest runtimeRequest, String url) {
        super(url);
        this.plugin = plugin;
        this.callback = callback;
        this.retryCount = retryCount;
        this.runtimeRequest = runtimeRequest;
        // Both listeners hold this request, so a retry can rebuild the same call with the count
        // plus one.
        this.successListener = new ParamSuccessCallback<>(this);
        this.failListener = new ParamErrorCallback(this);
    }
}
