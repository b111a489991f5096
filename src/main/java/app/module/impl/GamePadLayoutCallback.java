/*
 * Bridges a gamepad layout request to a ResutCallBackListener, turning the response data into JSON
 * on success and, on failure, passing the HTTP code with a fixed text in place of msg.
 */
package app.module.impl;

import com.eldanex.bridge.listener.ResutCallBackListener;
import com.eldanex.http.HttpCallBackImpl;
import com.eldanex.http.WLHttpBase;

import app.plugin.util.WLUtils;

public class GamePadLayoutCallback extends HttpCallBackImpl<WLHttpBase> {
    public final ResutCallBackListener listener;
    public GamePadLayoutCallback(ResutCallBackListener listener) {
        this.listener = listener;
    }
    @Override
    public void onSuccess(WLHttpBase response) {
        listener.succes(WLUtils.toJson(response.getData()));
    }
    @Override
    public void onFail(int code, String msg) {
        listener.error(code, "getGamePadLayout error");
    }
}
