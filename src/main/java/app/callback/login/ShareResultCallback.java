/*
 * Share listener that turns a finished share into a JSON payload and sends it to a
 * PriviLinHandleBusiness under the stored key. Raw share events are handed to ShareCallbackHelper
 * together with this listener. The name argument of the constructor is not stored.
 */
package app.callback.login;

import androidx.annotation.NonNull;

import app.service.share.ShareCallbackHelper;

import com.netease.android.cloudgame.enhance.share.ShareStruct;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.json.JSONObject;

public final class ShareResultCallback
        implements ShareStruct.ShareListener {
    public final PriviLinHandleBusiness handler;

    public final String key;

    public ShareResultCallback(PriviLinHandleBusiness handleShare, String name, String key) {
        this.handler = handleShare;
        this.key = key;
    }

    @Override
    public void onEvent(@NonNull String result) {
        ShareCallbackHelper.dispatch(this, result);
    }

    @Override
    public final void onResult(ShareStruct.ShareResult result) {
        PriviLinHandleBusiness handler = this.handler;
        String status = result.status;
        if (handler == null) {
            throw null;
        }
        // Maps the share status to a result code: "OK" gives 0, "cancel" gives -1, and anything
        // else, null included, gives -2. For example, a cancelled share yields a payload whose
        // "code" is -1, next to the channel and error from the result, sent with 1 as the first
        // argument.
        int code = Intrinsics.areEqual("OK", status) ? 0 : Intrinsics.areEqual("cancel", status) ? -1 : -2;
        HashMap map = new HashMap<>();
        map.put("channel", result.channel);
        map.put("code", code);
        map.put("error", result.error);
        PriviLinHandleBusiness target = this.handler;
        String key = this.key;
        if (target == null) {
            throw null;
        }
        String payload = new JSONObject(map).toString();
        Intrinsics.checkNotNullExpressionValue(payload, "dataObj.toString()");
        target.sendPayload(1, payload, key);
    }
}
