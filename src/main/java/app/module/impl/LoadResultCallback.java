/*
 * Adapts an HTTP response to an OnLoadResultListener. On success, the response data goes as JSON
 * with a null second argument. On failure, the code goes with a fixed request-failed message.
 */
package app.module.impl;

import com.eldanex.bridge.listener.OnLoadResultListener;
import com.eldanex.http.HttpCallBackImpl;
import com.eldanex.http.WLHttpBase;

import app.plugin.util.WLUtils;

public class LoadResultCallback extends HttpCallBackImpl<WLHttpBase> {

    public final OnLoadResultListener loadListener;

    public LoadResultCallback(OnLoadResultListener listener) {
        super();
        this.loadListener = listener;
    }

    @Override
    public void onSuccess(WLHttpBase data) {

        String gameListJson = WLUtils.toJson(data.getData());
        loadListener.onSuccess(gameListJson, null);
    }

    @Override
    public void onFail(int code, String desc) {
        // The server's desc is not forwarded.
        loadListener.onFailure(code, "接口请求失败");
    }
}
