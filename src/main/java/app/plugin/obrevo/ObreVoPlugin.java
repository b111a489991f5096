/*
 * Fetches streaming parameters from the server and hands them to the SDK. requestParams queues a
 * ParamRequest whose listeners store the response or retry. applyParams initialises the SDK, and
 * its install callback sets ready and then runs the given task. requestSpeedTest fetches
 * parameters from a URL, applies them, and then queries the node list.
 */
package app.plugin.obrevo;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.obrevo.data.WLParamResponse;
import com.eldanex.gamesdk.WLCGConfig;

import app.log.Logger;
import app.plugin.ServiceHost;
import ui.contract.SpeedTestContract;
import app.network.ApiPaths;

public final class ObreVoPlugin extends ServiceHost implements SpeedTestContract {
    /**
     * Set by PluginInstallCallback, possibly from another thread, hence volatile. getSdkVersion
     * returns an empty string until it is true.
     */
    public volatile boolean ready = false;
    public WLParamResponse paramResponse;

    public final void requestParams(final RuntimeRequest runtimeRequest, final ParamCallback paramCallback, int code) {
        // Without a request, the callback gets null straight away and nothing is sent.
        if (runtimeRequest == null) {
            if (paramCallback != null) {
                paramCallback.onParams(null);
            }
            return;
        }
        StringBuilder requestUrl = new StringBuilder(ApiPaths.buildUrl("/api/v2/wl-params"));
        // code is carried as the retry count; ParamErrorCallback calls back here with it plus one.
        final ParamRequest paramRequest = new ParamRequest(this, paramCallback, code, runtimeRequest, requestUrl.toString());
        SimpleHttp.GroupRequest.add(paramRequest);
    }

    public final void applyParams(WLParamResponse msg, Runnable done) {
        WLCGConfig.init(
                msg.wl_host_url,
                CGApp.getContext(),
                msg.wl_tenant_key,
                msg.wl_client_key,
                new PluginInstallCallback(this, done)
        );

        WLCGConfig.openDebug(false);
        WLCGConfig.openSensor(true);
        WLCGConfig.setGameScreenAdaptation(true);
        WLCGConfig.openAutoReconnectServer(true, 10, 5000);
    }

    @Override
    public void requestSpeedTest(String url, SpeedTestCallback callback) {
        Logger.info("ObreVo", "testNetWork");
        SimpleHttp.getInstance().get(url, WLParamResponse.class, new TestNetworkSuccess<>(this, callback), new TestNetworkError(callback));
    }

    @Override
    public void start() {

    }

    public String sdkVersionCache;

    public final String getSdkVersion() {
        if (!ready) {
            return "";
        }
        String version = sdkVersionCache;
        if (version != null) return version;
        // Built once, after ready, and cached. It joins three SDK version strings with hyphens.
        sdkVersionCache = WLCGConfig.getSDKVersion() + "-" + WLCGConfig.getGamePluginSDKVersion() + "-" + WLCGConfig.getGamePluginSDKVersion2();
        return sdkVersionCache;
    }

    public interface ParamCallback {
        void onParams(WLParamResponse response);
    }
}
