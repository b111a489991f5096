/*
 * Connects a web page to the named push socket service. The page calls push with a JSON command,
 * and the command runs on the UI thread to connect, stop, send, turn on message relaying, or post
 * a system notification. Incoming push messages reach the page through onResult, but only after a
 * handleMsg command and only while the web view is attached.
 */
package app.gaming.bridge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.ViewCompat;

import com.netease.android.cloud.push.NotifyActivity;

import app.log.Logger;
import app.plugin.ServiceLocator;
import app.push.PushNotifier;
import ui.contract.ResultListener;
import ui.contract.SocketContract;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushBridge implements ResultListener {

    @Nullable
    public WebBridge webView;

    // 开始接收推送消息
    public boolean receiving = false;

    @Override
    public void onResult(Object obj, final String msg) {
        // Messages are dropped until the page has sent handleMsg.
        if (receiving == false) {
            return;
        }
        WebBridge wv = webView;
        // The view is read once and checked for attachment, so nothing is queued for a page that
        // is detached at this moment.
        if (wv != null && ViewCompat.isAttachedToWindow(wv)) {
            wv.uiHandler.post(() -> {
                wv.callJs("onPushMessage", msg);
            });
        }
    }

    @UiThread
    public final void handlePushAction(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(param);
        } catch (JSONException e) {
            Logger.exception(e);
            return;
        }
        String action = jsonObject.optString("action");
        Logger.logFormat("HandlePush", "action %s", action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Maps start, stop, send, handleMsg and notify to 0–4. An unknown action leaves -1, and
        // none of the branches below runs.
        int c = -1;
        switch (action) {
            case "start":
                c = 0;
                break;
            case "stop":
                c = 1;
                break;
            case "send":
                c = 2;
                break;
            case "handleMsg":
                c = 3;
                break;
            case "notify":
                c = 4;
                break;
        }
        if (c == 0) {
            getPushService().connect();
        } else if (c == 1) {
            getPushService().stop();
        } else if (c == 2) {
            String msg = jsonObject.optString("msg");
            // send needs a non-empty msg field; optString returns "" when the field is missing, so
            // such a command is ignored.
            if (!TextUtils.isEmpty(msg)) {
                getPushService().send(msg);
            }
        } else if (c == 3) {
            receiving = true;
        } else if (c == 4) {
            WebBridge wv = webView;
            if (wv == null) {
                return;
            }
            Context ctx = wv.getContext();
            // A notification needs a live Activity from the web view's context, so a non-Activity
            // context or a finishing activity ends the command.
            if ((ctx instanceof Activity) == false) {
                return;
            }
            Activity activity = (Activity) ctx;
            if (activity.isFinishing()) {
                return;
            }

            String title = jsonObject.optString("title", "");
            String content = jsonObject.optString("body", "");
            // Either a title or a body is enough. Missing fields default to empty strings, and
            // only a command with both empty is dropped.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                return;
            }

            Intent intent = new Intent(activity, NotifyActivity.class);
            // Every notification uses request code -1 with FLAG_UPDATE_CURRENT, so they share one
            // PendingIntent, which is updated each time.
            PendingIntent pintent = PendingIntent.getActivity(activity, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PushNotifier.postNotification(activity, title, content, pintent);
        }
    }

    public final SocketContract getPushService() {
        // Looked up by name on each call, so each command uses whatever push service is registered
        // at that moment.
        return ServiceLocator.getNamedService("push", SocketContract.class);
    }

    @JavascriptInterface
    public void push(final String param) {
        WebBridge wv = webView;
        if (wv == null) {
            return;
        }
        // JavascriptInterface methods are called on a WebView background thread. Posting to the
        // view runs handlePushAction on the UI thread, and any exception is logged there.
        wv.post(() -> {
            try {
                handlePushAction(param);
            } catch (Exception e) {
                Logger.exception(e);
            }
        });
    }
}
