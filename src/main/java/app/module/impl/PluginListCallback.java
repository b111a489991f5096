/*
 * Adapts an HTTP response to an OnLoadResultListener. On success, the response data goes as JSON
 * with a null second argument. On failure, the code goes with a fixed message.
 */
package app.module.impl;

import com.eldanex.bridge.listener.OnLoadResultListener;
import com.eldanex.http.HttpCallBackImpl;
import com.eldanex.http.WLHttpBase;

import app.plugin.util.WLUtils;

public class PluginListCallback extends HttpCallBackImpl<WLHttpBase> {

    public final OnLoadResultListener listener;

    public PluginListCallback(OnLoadResultListener l) {
        super();
        this.listener = l;
    }

    @Override
    public void onSuccess(WLHttpBase data) {

        String pluginListJson = WLUtils.toJson(data.getData());
        listener.onSuccess(pluginListJson, null);
    }

    @Override
    public void onFail(int code, String desc) {
        // desc is not forwarded.
        listener.onFailure(code, "接口请求失败");
    }

}
