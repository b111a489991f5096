/*
 * Adapts an HTTP response to a ResutCallBackListener. On success, the response data is serialized
 * to JSON and passed to succes. On failure, the code is forwarded with a fixed message.
 */
package app.module.impl;

import com.eldanex.bridge.listener.ResutCallBackListener;
import com.eldanex.http.HttpCallBackImpl;
import com.eldanex.http.WLHttpBase;

import app.plugin.util.WLUtils;

//拉取游戏列表回调
public class GameListCallback extends HttpCallBackImpl<WLHttpBase> {
    public final ResutCallBackListener listener;

    public GameListCallback(ResutCallBackListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onSuccess(WLHttpBase data) {

        String gameListJson = WLUtils.toJson(data.getData());
        listener.succes(gameListJson);
    }

    @Override
    public void onFail(int code, String desc) {
        // The server's desc is dropped; only the code reaches the listener.
        listener.error(code, "getGameList error");
    }
}
