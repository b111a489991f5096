/*
 * Bridges the app's SocketContract to PushService running as a bound service. connect starts the
 * service with login data and binds once. When binding completes, the callback is registered and
 * remote is set, and from then on send, isConnected and isMessageNotifyEnabled use it. Incoming
 * messages arrive through callback, pass the mute check in dispatch and are delivered on the main
 * thread. stop unregisters the callback, stops the service through the binder and unbinds.
 */
package app.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.netease.android.cloud.push.PushService;
import com.netease.android.cloud.push.data.Response;
import com.netease.android.cloudgame.application.CGApp;

import java.util.concurrent.CopyOnWriteArrayList;

import app.core.remote.IPushService;
import app.core.remote.PushCallback;
import app.event.EventBusHolder;
import app.log.Logger;
import app.network.ApiPaths;
import app.plugin.account.AccountPref;
import ui.contract.ResultListener;
import ui.contract.SocketContract;

/**
 * The push module's socket service: connect() starts PushService with the account's user id and
 * token and the push URL, and binds to it; each message the service hands to the registered
 * PushCallback is decoded by Response.from and given to the listeners and the event bus on the main
 * thread. Sending and stopping go through the service's binder.
 */
public final class PushSocketService implements SocketContract {
    private static final String TAG = "PushSocketService";

    private final CopyOnWriteArrayList<ResultListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null only between a successful callback registration and a disconnect or stop. It is
     * volatile because send, isConnected and dispatch read it without the lock.
     */
    private volatile IPushService remote;
    private boolean bound;
    private volatile boolean muted;

    private final PushCallback callback = new PushCallback.Stub() {
        @Override
        public void onMessage(String msg) {
            // Binder calls arrive on a binder thread, which is why dispatch posts delivery to the
            // UI thread.
            dispatch(msg);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IPushService push = IPushService.Stub.asInterface(service);
            if (push == null) {
                return;
            }
            try {
                // remote is set only after the callback is registered, so isConnected is true only
                // once messages can arrive. A failed registration leaves remote null.
                push.registerCallback(callback);
                remote = push;
                Logger.info(TAG, "bound to push service");
            } catch (RemoteException e) {
                Logger.error(TAG, e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is dropped. bound stays true, so a later connect will not bind
            // again.
            remote = null;
        }
    };

    public void onRegistered() {
        Logger.info(TAG, "registered");
    }

    @Override
    public void addResultListener(ResultListener resultListener) {
        if (resultListener != null && !listeners.contains(resultListener)) {
            listeners.add(resultListener);
        }
    }

    @Override
    public void removeResultListener(ResultListener resultListener) {
        listeners.remove(resultListener);
    }

    @Override
    public synchronized void connect() {
        Context context = CGApp.getAppContext();
        AccountPref pref = AccountPref.getInstance();
        Intent start = new Intent(context, PushService.class)
                .putExtra("URL", ApiPaths.env.pushUrl)
                .putExtra("UID", pref.getUid())
                .putExtra("TOKEN", pref.getToken())
                .putExtra("Full_Encrypt", pref.getFullEncrypt());
        Logger.info(TAG, "connect " + ApiPaths.env.pushUrl);
        // The service is started on every call, so fresh login data reaches it, while binding
        // happens only once.
        context.startService(start);
        if (!bound) {
            // bound records whether bindService succeeded, so a refused bind is tried again on the
            // next connect.
            bound = context.bindService(new Intent(context, PushService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public boolean isConnected() {
        return remote != null;
    }

    @Override
    public void send(String str) {
        IPushService push = remote;
        if (push == null) {
            Logger.info(TAG, "not connected, dropped " + str);
            return;
        }
        try {
            push.send(str);
        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }
    }

    /** Whether push messages may be shown as notifications: the push service's switch. */
    public boolean isMessageNotifyEnabled() {
        IPushService push = remote;
        if (push != null) {
            try {
                return push.isEnhanceNotifyEnabled();
            } catch (RemoteException e) {
                Logger.error(TAG, e);
            }
        }
        // When no binder is held or the call fails, the stored switch "sien" in
        // "enhance_notify_push" is read, defaulting to true.
        return CGApp.getAppContext().getSharedPreferences("enhance_notify_push", Context.MODE_PRIVATE)
                .getBoolean("sien", true);
    }

    /** While muted, incoming messages are dropped. */
    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public synchronized void stop() {
        IPushService push = remote;
        // remote is cleared first, so sends made during shutdown are dropped.
        remote = null;
        if (push != null) {
            try {
                push.unregisterCallback(callback);
                push.stop();
            } catch (RemoteException e) {
                Logger.error(TAG, e);
            }
        }
        if (bound) {
            bound = false;
            // Unbinding only when bound avoids unbindService on a connection that was never bound,
            // which throws.
            CGApp.getAppContext().unbindService(connection);
        }
    }

    private void dispatch(String text) {
        // Muted messages are dropped before decoding and never reach the listeners or the bus.
        if (muted) {
            return;
        }
        Response response = Response.from(text);
        CGApp.runOnUiThread(() -> {
            for (ResultListener listener : listeners) {
                // Listeners get the response even when it is null, along with the raw text; only
                // non-null responses go to the bus.
                listener.onResult(response, text);
            }
            // Screens subscribe to the decoded models on the event bus.
            if (response != null) {
                EventBusHolder.bus.post(response);
            }
        });
    }
}
