/*
 * Only logs the outcome of sending a plugin action, under the sender's tag. Success goes through
 * the app Logger, and failure becomes an Android warning with the code and message. Nothing is
 * passed back.
 */
package app.module.impl;

import android.util.Log;

import com.eldanex.http.HttpCallBackImpl;
import com.eldanex.http.WLHttpBase;

import app.log.Logger;

public class SendActionCallback extends HttpCallBackImpl<WLHttpBase> {

    public final HttpServiceImpl sender;

    public SendActionCallback(HttpServiceImpl s) {
        super();
        sender = s;
    }

    @Override
    public void onSuccess(WLHttpBase data) {
        Logger.print(sender.tag, "sendPluginAction2Server success");
    }

    @Override
    public void onFail(int code, String msg) {
        Log.w(sender.tag, "sendPluginAction2Server fail,code:"+ code +",msg:"+  msg);
    }
}
