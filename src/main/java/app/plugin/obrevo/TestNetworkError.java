/*
 * Reports a failed speed-test parameter fetch by logging it and passing the failure code to the
 * callback's onProgress, the same path NodeListTask uses for SDK errors.
 */
package app.plugin.obrevo;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;
import ui.contract.SpeedTestContract;

public final class TestNetworkError implements SimpleHttp.FailListener {
    public final SpeedTestContract.SpeedTestCallback callback;

    @Override
    public final void onFail(int code, String ret) {
        String msg = ret;
        Logger.info("ObreVo", "testNetWork error,code:" + code + " ret:" + msg);
        callback.onProgress(code);
    }

    public TestNetworkError(SpeedTestContract.SpeedTestCallback callback) {
        this.callback = callback;
    }
}
