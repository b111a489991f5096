/*
 * Share listener that reports a finished share to the CloudMPay client as an "onShare" JSON
 * message. UniLoginBridge creates one for each "share" request. Raw share events go to
 * ShareCallbackHelper, and the key passed to the constructor is not kept.
 */
package app.callback.login;

import androidx.annotation.NonNull;

import app.pay.api.CloudMPayHolder;
import app.pay.core.CloudMPay;
import app.service.share.ShareCallbackHelper;

import com.netease.android.cloudgame.enhance.share.ShareStruct;
import com.netease.android.cloudgame.plugin.login.business.HandleShare;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.json.JSONObject;

public final class ShareResultReporter
        implements ShareStruct.ShareListener {
    public final HandleShare handleShare;

    public ShareResultReporter(HandleShare share, String key) {
        this.handleShare = share;
    }

    @Override
    public final void onResult(ShareStruct.ShareResult result) {
        HandleShare handleShare = this.handleShare;
        String status = result.status;
        if (handleShare == null) {
            throw null;
        }
        // "OK" maps to 0, "cancel" maps to -1, and any other status maps to -2.
        int code = Intrinsics.areEqual("OK", status) ? 0 : Intrinsics.areEqual("cancel", status) ? -1 : -2;
        CloudMPay cloudMPay = CloudMPayHolder.get();
        String channel = result.channel;
        String error = result.error;
        if (cloudMPay == null) {
            throw null;
        }
        // The message carries "m" set to "onShare", then channel, result code and error. For
        // example, status "fail" on some channel is sent with result -2.
        HashMap map = new HashMap<>();
        map.put("m", "onShare");
        map.put("channel", channel);
        map.put("result", code);
        map.put("error", error);
        CloudMPayHolder.get().client.sendMessage(new JSONObject(map));
    }

    @Override
    public void onEvent(@NonNull String result) {
        ShareCallbackHelper.dispatch(this, result);
    }
}
