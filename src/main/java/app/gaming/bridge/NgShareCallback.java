/*
 * Share result listener for image shares. On success it closes the loading dialog, adds the file's
 * absolute path under "image" to the request payload, and sends the payload back through
 * ShareFlow. On failure it closes the dialog and logs the code and message.
 */
package app.gaming.bridge;

import com.netease.android.cloudgame.enhance.share.ShareStruct;

import app.log.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class NgShareCallback implements ShareStruct.ResultCallback {
    public final ShareFlow owner;
    public final JSONObject payload;

    public NgShareCallback(ShareFlow shareHandler, JSONObject jsonObject) {
        super();
        owner = shareHandler;
        payload = jsonObject;
    }

    @Override
    public void onSuccess(Object result) {
        try {
            // The result is cast to File; any other type would throw ClassCastException before the
            // dialog is closed.
            File file = (File) result;
            ShareFlow.dismissLoading(owner);
            String str = "image";
            payload.put(str, file.getAbsolutePath());
            owner.sendShareResult(payload);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onFail(int i, String msg) {
        ShareFlow.dismissLoading(owner);
        Logger.error("HandleNGShareCompat", "fail, code:" + i + ", msg:" + msg);
    }

    // 原样重新抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so a checked exception escapes
        // without a throws clause; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
