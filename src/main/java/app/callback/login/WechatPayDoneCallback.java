/*
 * Listener for a finished pay activity: it replies to the stored callback with a fixed JSON
 * result, then reports a done event carrying the stored text and raw strings.
 */
package app.callback.login;

import com.netease.android.cloudgame.utils.Callback2;
import app.log.Logger;
import app.context.AppContextHolder;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.GamePayActivity;

import org.json.JSONObject;

public final class WechatPayDoneCallback implements GamePayActivity.OnFinishListener {
    public final Callback2<String> callback;

    public final String text;

    public final String raw;

    public WechatPayDoneCallback(Callback2<String> callback, String text, String raw) {
        this.callback = callback;
        this.text = text;
        this.raw = raw;
    }

    @Override
    public final void onFinish() {
        JSONObject data = new JSONObject();
        try {
            data.put("code", 10);
            data.put("data", "");
        } catch (Exception e) {
            Logger.logException(e);
        }
        // For example, the callback receives a string with code 10 and an empty data field.
        callback.onResult(data.toString());
        ((ReporterImpl) AppContextHolder.reporter).report("wechatwechatpay_done_native", "text", text, "raw", raw);
    }
}
