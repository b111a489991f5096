/*
 * Asks the SDK for its node list and reports the outcome through the callback held by the
 * TestNetworkSuccess listener. Success gives a parsed result, and failure gives a progress code.
 */
package app.plugin.obrevo;

import com.eldanex.bridge.listener.ResutCallBackListener;
import com.eldanex.gamesdk.WLCGConfig;

import org.json.JSONObject;

import app.log.Logger;
import ui.contract.SpeedTestContract;
import app.util.StringUtils2;

public final class NodeListTask implements Runnable {
    public final TestNetworkSuccess listener;

    public NodeListTask(TestNetworkSuccess listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        WLCGConfig.getNodeList(new ResutCallBackListener() {
            @Override
            public void error(int code, String ret) {
                Logger.info("ObreVo", "getNodeList error,code:" + code + " ret:" + ret);
                // SDK errors are passed on as their code through onProgress, not as a completion.
                listener.callback.onProgress(code);
            }

            @Override
            public void succes(String it) {
                StringUtils2.logConcat("getNodeList success:", it, "ObreVo");
                JSONObject json = null;
                try {
                    json = new JSONObject(it);
                } catch (Exception e) {
                    Logger.error("ObreVo", e);
                }
                // A body that fails to parse as JSON is reported as progress -1. Callers therefore
                // see -1 for decode failures and the SDK's own code for call failures.
                if (json != null) {
                    listener.callback.onComplete(new SpeedTestContract.SpeedTestResult(json));
                } else {
                    Logger.warnDetail("ObreVo", "getNodeList json decoded error", it);
                    listener.callback.onProgress(-1);
                }
            }
        });
    }
}
