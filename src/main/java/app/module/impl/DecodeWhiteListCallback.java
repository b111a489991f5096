/*
 * Handles the reply for the device decode white list fetched from the owner's pingHost. The body
 * updates the owner's settings and is then persisted, and failures re-issue the same request.
 */
package app.module.impl;

import android.app.Application;
import android.util.Log;

import com.eldanex.http.HttpRequestFactory;
import com.eldanex.http.ResponseSuccessFulCallback;

import app.module.ServiceRegistry;
import app.module.StorageProvider;
import app.log.Logger;

import okhttp3.Call;

public class DecodeWhiteListCallback extends ResponseSuccessFulCallback {
    public final Application context;
    public final PingConfig owner;

    public DecodeWhiteListCallback(PingConfig owner, Application context) {
        this.owner = owner;
        this.context = context;
    }
    @Override
    public void onCallbackSuccess(Call call, String response) {
        Logger.e(owner.logTag, "requestDeviceDecodeWhiteList end!");
        // The in-memory settings are updated first, so the list still takes effect when no
        // StorageProvider is registered; only persistence is skipped then.
        owner.settings.updateWhiteList(response);
        StorageProvider wlcg = ServiceRegistry.get(StorageProvider.class);
        if (wlcg != null) {
            ((StorageAccessor) wlcg).save2(context, "device_decode_white_list", response);
        } else {
            Logger.w(owner.logTag, "WLCGStoreProtocol is null,do not save this white list");
        }
    }
    @Override
    public void onFail(int code, String msg) {
        if (owner.retryCounter.canRetry()) {
            Log.d(owner.logTag, "will retry");
            owner.retryCounter.recordRetry();
            // Each retry uses a fresh callback but shares owner.retryCounter, so all attempts draw
            // on one counter.
            HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest()
                    .get(owner.pingHost, new DecodeWhiteListCallback(owner, context));
        } else {
            Log.e(owner.logTag, "requestDeviceDecodeWhiteList fail code=" + code + " msg=" + msg);
        }
    }
}
