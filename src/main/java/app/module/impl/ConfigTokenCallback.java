/*
 * Handles the HTTP response for a token request: on success it serializes the response payload to
 * JSON text, stores its "token" string in the shared tracker's errorMessage field and forwards the
 * same JSON text to the listener. An HTTP failure or a parse failure is reported through the
 * listener's error method instead.
 */
package app.module.impl;

import com.eldanex.bridge.listener.ResutCallBackListener;
import com.eldanex.http.HttpCallBackImpl;
import com.eldanex.http.WLHttpBase;
import com.eldanex.storage.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.plugin.util.WLUtils;

public class ConfigTokenCallback extends HttpCallBackImpl<WLHttpBase> {

    public final ErrorTracker tokenHolder;
    public final ResutCallBackListener listener;

    public ConfigTokenCallback(ErrorTracker tokenHolder,ResutCallBackListener listener){
        this.tokenHolder = tokenHolder;
        this.listener = listener;
    }
    @Override
    public void onFail(int code, String msg) {
        listener.error(code, msg);
    }

    @Override
    public void onSuccess(WLHttpBase data) {
        String jsonStr = GsonUtils.toJSONString(data.getData());
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The token goes into the holder's errorMessage field; getString throws JSONException
            // when the "token" key is missing, which jumps to the catch block before succes is
            // called.
            tokenHolder.errorMessage = jsonObject.getString("token");
            listener.succes(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            String errorMsg = WLUtils.getStackTrace(e);
            // The error code comes from the holder, not the exception, and the message carries the
            // full stack trace text.
            listener.error(tokenHolder.errorCode, errorMsg);
        }
    }
}
