/*
 * Connects the login dialog to the CloudMPay client and the Uni message channel. show must run
 * first: it keeps the activity and UI callback, creates the HandleShare, starts the client's
 * InitTask on its worker thread, registers this object as the pay channel listener and installs a
 * UniResponseSender. Incoming JSON messages are routed by their "m" field in onMessage.
 * Share-related commands are only handled while a HandleShare exists. dismiss drops the UI
 * references and unhooks the sender. notifyNewClientConnected sends its announcement at most once
 * per instance.
 */
package app.callback.login;

import android.app.Activity;

import app.log.Logger;
import app.pay.PayConfig;
import app.pay.api.CloudMPayHolder;
import app.pay.api.PayChannel;
import app.pay.core.CloudMPay;
import app.pay.core.CloudMPayClient;
import app.pay.core.InitTask;
import app.pay.core.PayChannelImpl;
import app.pay.core.RegisterCallback;
import ui.contract.ActionCallback;
import ui.contract.DialogController;
import app.plugin.api.data.FileTokenRequest;
import uni.callback.UniManager;
import app.service.share.ShareLauncher;

import com.netease.android.cloudgame.gaming.core.ShareHelper;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.interfaces.BizType;
import com.netease.android.cloudgame.plugin.login.business.HandleShare;
import com.netease.ntunisdk.base.SdkMgr;

import common.Helpers;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UniLoginBridge implements DialogController, PayChannel.Listener {
    public final BizType bizType;

    /**
     * Set by show and cleared by dismiss; while null, forwarded data is dropped and showDialog
     * runs its wrapper straight away.
     */
    public ActionCallback uiCallback;

    /**
     * One-shot guard for notifyNewClientConnected; nothing here resets it, and dismiss leaves it
     * set.
     */
    public boolean clientConnected;

    public Activity activity;

    /**
     * Created in show; dismiss only clears its activity, so the share commands in onMessage stay
     * active after dismiss.
     */
    public HandleShare handleShare;

    @Override
    public void forwardToCallback(String data) {
        if (data != null) {
            ActionCallback uiCallback;
            if ((uiCallback = this.uiCallback) != null) {
                uiCallback.onMessage(data);
            }
        }
    }

    @Override
    public void cancel() {
        // Non-official business types treat a cancel as a new client connection; for OFFICIAL,
        // cancel does nothing.
        if (bizType != BizType.OFFICIAL) {
            notifyNewClientConnected();
        }
    }

    @Override
    public void onMessage(String data) {
        try {
            if (data == null) {
                Intrinsics.throwNpe("msg");
                throw null;
            }
            Logger.debug("Uni-PluginLoginUni", "onDecode" + data);
            JSONObject root = new JSONObject(data);
            HandleShare handleShare = this.handleShare;
            if (handleShare != null) {
                boolean flag = false;
                String args = root.optString("m");
                if (args != null) {
                    // Switches on the string's hash code, and each case re-checks equals, so the
                    // hash alone never selects a branch.
                    switch (args.hashCode()) {
                        case 1467549607:
                            if (args.equals("sendGeneralMessage")) {
                                // optString returns "" for a missing field, so key and method are
                                // never null.
                                String key = root.optString("p1");
                                flag = true;
                                String method = root.optString("p2");
                                root.optString("p3");
                                if (handleShare.shareHelper == null) {
                                    // The helper is created lazily the first time a general
                                    // message arrives, so the check below always passes.
                                    handleShare.shareHelper = new EmptyPayload();
                                }
                                if (handleShare.shareHelper != null) {
                                    Intrinsics.checkNotNullExpressionValue(method, "m");
                                    // Only "_share_getFileToken" starts a request; its success or
                                    // failure callback replies through CloudMPay under key p1. Any
                                    // other method is still marked as handled and is dropped.
                                    if (Intrinsics.areEqual("_share_getFileToken", method)) {
                                        SimpleHttp.request(new FileTokenRequest(new FileTokenSuccessCallback<>(key), new FileTokenFailCallback(key)));
                                    }
                                }
                            }
                            break;

                        case 109400031:
                            if (args.equals("share")) {
                                String data2 = root.optString("p1");
                                Intrinsics.checkNotNullExpressionValue(data2, "obj.optString(IPack.param1)");
                                Activity activity = handleShare.activity;
                                // Without an activity the share is skipped, but the message still
                                // counts as handled.
                                if (activity != null) {
                                    ShareLauncher.INSTANCE.share(activity, data2, new ShareResultReporter(handleShare, data2));
                                }
                                flag = true;
                            }
                            break;

                        case -163647244:
                            if (args.equals("getAbility")) {
                                String data2 = root.optString("p1");
                                Intrinsics.checkNotNullExpressionValue(data2, "obj.optString(IPack.param1)");
                                CloudMPay cloudMPay;
                                // The reported value depends on p1: "ABILITY_SHARE" reports
                                // ShareHelper's share ability, "ABILITY_GENERAL_MESSAGE" reports
                                // "file_token", and anything else reports an empty string.
                                if (Intrinsics.areEqual("ABILITY_SHARE", data2)) {
                                    cloudMPay = CloudMPayHolder.get();
                                    ShareHelper helper = ShareHelper.INSTANCE;
                                    data2 = helper.getShareAbility();
                                } else if (Intrinsics.areEqual("ABILITY_GENERAL_MESSAGE", data2)) {
                                    cloudMPay = CloudMPayHolder.get();
                                    data2 = "file_token";
                                } else {
                                    cloudMPay = CloudMPayHolder.get();
                                    data2 = "";
                                }
                                cloudMPay.reportAbility(data2);
                                flag = true;
                            }
                            break;

                        default:
                            break;
                    }
                }
                // A handled share command ends processing here; unknown commands, or a missing
                // HandleShare, fall through to the generic handling below.
                if (flag) {
                    return;
                }
            }
            String m = root.optString("m");
            if (Intrinsics.areEqual(m, "sendUniReq")) {
                String p1 = root.optString("p1");
                UniManager manager = UniManager.INSTANCE;
                Intrinsics.checkNotNullExpressionValue(p1, "data");
                // Passes the Uni request payload in p1 to UniManager; replies come back through
                // the UniResponseSender installed in show.
                manager.dispatchReceive(p1);
            } else if (Intrinsics.areEqual(m, "dataChannelReady")) {
                notifyNewClientConnected();
            }
            // Logged for every message that reaches this point, whether or not one of the two
            // branches above matched.
            Logger.error("Uni-PluginLoginUni", "none handle message: " + data);
        } catch (JSONException e) {
            // Malformed JSON leaves this method as the original JSONException, unwrapped.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void reportError(String data) {
        if (data == null) {
            Intrinsics.throwNpe("data");
            throw null;
        }
        CloudMPay cloudMPay = CloudMPayHolder.get();
        Intrinsics.checkNotNullExpressionValue(cloudMPay, "CloudMPay.get()");
        // Sends the text unchanged over the client's pay channel.
        cloudMPay.client.channel.send(data);
    }

    @Override
    public void reportInfo(String data) {
        if (data == null) {
            Intrinsics.throwNpe("data");
            throw null;
        }
        SdkMgr.getInst().ntExtendFunc(data);
    }

    @Override
    public void dismiss() {
        // The activity is cleared on this bridge and on the HandleShare, and the sender is removed
        // so Uni responses are no longer forwarded to the client.
        uiCallback = null;
        activity = null;
        HandleShare handleShare = this.handleShare;
        if (handleShare != null) {
            handleShare.activity = null;
        }
        UniManager manager = UniManager.INSTANCE;
        UniManager.uniReceiver.sender = null;
    }

    public final void notifyNewClientConnected() {
        // Logs the flag's value before the check, so repeated calls show up as true.
        Helpers.appendAndLog(Helpers.builderOf("notifyNewClientConnected, newClientConnected="), clientConnected, "Uni-PluginLoginUni");
        if (clientConnected) {
            return;
        }
        clientConnected = true;
        if (CloudMPayHolder.get() == null) {
            throw null;
        }
        // The announcement is a JSON object holding only "m" set to "onNewClientConnected".
        HashMap map = Helpers.hashMapOf("m", "onNewClientConnected");
        CloudMPayHolder.get().client.sendMessage(new JSONObject(map));
    }

    @Override
    public void show(Activity activity, ActionCallback callback) {
        uiCallback = callback;
        this.activity = activity;
        handleShare = new HandleShare(activity);
        if (Intrinsics.areEqual("pc", "pc")) {
            // Raises the pay priority to Integer.MAX_VALUE.
            PayConfig.maxPriority = 2147483647;
        }
        CloudMPay cloudMPay = CloudMPayHolder.get();
        Intrinsics.checkNotNullExpressionValue(cloudMPay, "CloudMPay.get()");
        CloudMPayClient client = cloudMPay.client;
        CloudMPayClient.Worker worker = client.worker;
        if (worker == null) {
            throw null;
        }
        InitTask task = new InitTask(worker);
        // Run right away when already on the worker's thread
        if (Thread.currentThread() == worker.handler.getLooper().getThread()) {
            task.run();
        } else {
            // Otherwise InitTask is posted to the worker's handler and runs on its looper thread
            // after show returns.
            worker.handler.post(task);
        }

        PayChannel channel = client.channel;
        // Mode "0" is only set when the channel is a PayChannelImpl; other channel types keep
        // their mode.
        if (channel instanceof PayChannelImpl) {
            ((PayChannelImpl) channel).mode = "0";
        }

        CloudMPay cloudMPay2 = CloudMPayHolder.get();
        Intrinsics.checkNotNullExpressionValue(cloudMPay2, "CloudMPay.get()");
        CloudMPayClient client2 = cloudMPay2.client;
        // Registers this bridge as the PayChannel listener through a RegisterCallback bound to the
        // same client.
        client2.channel.register(new RegisterCallback(client2, this));
        UniManager manager = UniManager.INSTANCE;
        UniResponseSender sender = new UniResponseSender();
        // From now on UniManager's responses go to the client as "onReceiveUniResp" messages.
        UniManager.uniReceiver.sender = sender;
    }

    public UniLoginBridge(BizType bizType) {
        this.bizType = bizType;
    }

    @Override
    public void showDialog(boolean success, Runnable done) {
        // The wrapper runs the caller's action first and then finishes the activity. The activity
        // is read when the wrapper runs, so after a dismiss nothing is finished.
        Runnable wrapper = new Runnable() {
            @Override
            public final void run() {
                done.run();
                Activity activity = UniLoginBridge.this.activity;
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
        ActionCallback uiCallback = this.uiCallback;
        if (uiCallback != null) {
            uiCallback.onResult(success, wrapper);
        } else {
            // With no UI callback there is no dialog to show, so the action and the finish happen
            // right away.
            wrapper.run();
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked at run time, so the checked exception escapes;
        // the RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
