/*
 * Second step of a speed test. The fetched parameters are applied to the SDK, and once its install
 * callback fires, a NodeListTask asks for the node list and reports to this listener's callback.
 */
package app.plugin.obrevo;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.obrevo.data.WLParamResponse;

import ui.contract.SpeedTestContract;

public final class TestNetworkSuccess<T> implements SimpleHttp.SuccessListener {
    public final ObreVoPlugin plugin;
    public final SpeedTestContract.SpeedTestCallback callback;

    @Override
    public void onSuccess(Object obj) {
        WLParamResponse resp = (WLParamResponse) obj;

        plugin.applyParams(resp, new NodeListTask(this));
    }

    public TestNetworkSuccess(ObreVoPlugin plugin, SpeedTestContract.SpeedTestCallback callback) {
        this.plugin = plugin;
        this.callback = callback;
    }
}
