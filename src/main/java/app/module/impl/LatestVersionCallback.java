/*
 * Adapts a latest-version HTTP request to a ResutCallBackListener: success passes the payload as
 * JSON text, and failure passes the code with a fixed message.
 */
package app.module.impl;

import com.eldanex.bridge.listener.ResutCallBackListener;
import com.eldanex.http.HttpCallBackImpl;
import com.eldanex.http.WLHttpBase;

import app.plugin.util.WLUtils;

public class LatestVersionCallback extends HttpCallBackImpl<WLHttpBase> {
    public final ResutCallBackListener listener;

    public LatestVersionCallback(ResutCallBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFail(int code, String msg) {
        // The server's msg is replaced by this fixed text.
        listener.error(code, "getLaseVersion error");
    }

    @Override
    public void onSuccess(WLHttpBase data) {
        listener.succes(WLUtils.toJson(data.getData()));
    }
}
