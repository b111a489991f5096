package app.service.share;

import com.netease.android.cloudgame.enhance.share.ShareStruct;

import org.json.JSONObject;

public final class ShareCallbackHelper {
    private ShareCallbackHelper() {
    }

    /**
     * Turns a raw result into a ShareResult for the listener: a JSON object's channel, status and
     * error, or else the whole text as the status.
     */
    public static void dispatch(ShareStruct.ShareListener listener, String result) {
        String channel = "";
        String status = result == null ? "" : result;
        String error = "";
        try {
            JSONObject json = new JSONObject(status);
            channel = json.optString("channel");
            status = json.optString("status", json.optString("result"));
            error = json.optString("error");
        } catch (Exception ignored) {
        }
        listener.onResult(new ShareStruct.ShareResult(channel, status, error));
    }
}
