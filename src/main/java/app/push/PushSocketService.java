package app.push;

import android.content.Context;

import com.netease.android.cloud.push.data.Response;
import com.netease.android.cloudgame.application.CGApp;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.CopyOnWriteArrayList;

import app.event.EventBusHolder;
import app.log.Logger;
import app.network.ApiPaths;
import app.plugin.account.AccountPref;
import app.queue.AuthRequest;
import ui.contract.ResultListener;
import ui.contract.SocketContract;

/**
 * The push socket: connects to ApiPaths' push URL, signs in with the account's user id and token,
 * and hands each message, decoded by Response.from, to the listeners on the main thread. A socket
 * that closes while not stopped is opened again after a pause.
 */
public final class PushSocketService implements SocketContract {
    private static final String TAG = "PushSocketService";
    private static final int PLATFORM = 3;
    private static final long RECONNECT_DELAY_MS = 5000;

    private final CopyOnWriteArrayList<ResultListener> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private WebSocketClient client;
    private volatile boolean connected;
    private volatile boolean muted;
    private volatile boolean stopped;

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
    public void connect() {
        synchronized (lock) {
            stopped = false;
            if (client != null && !client.isClosed()) {
                return;
            }
            String url = ApiPaths.env.pushUrl;
            Logger.info(TAG, "connect " + url);
            try {
                client = new Client(new URI(url));
            } catch (Exception e) {
                Logger.error(TAG, e);
                return;
            }
            client.connect();
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void send(String str) {
        WebSocketClient current;
        synchronized (lock) {
            current = client;
        }
        if (current == null || !current.isOpen()) {
            Logger.info(TAG, "not connected, dropped " + str);
            return;
        }
        current.send(str);
    }

    /** Whether push messages may be shown as notifications: the "sien" switch, on by default. */
    public boolean isMessageNotifyEnabled() {
        return CGApp.getAppContext().getSharedPreferences("enhance_notify_push", Context.MODE_PRIVATE)
                .getBoolean("sien", true);
    }

    /** While muted, incoming messages are dropped. */
    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void stop() {
        WebSocketClient current;
        synchronized (lock) {
            stopped = true;
            current = client;
            client = null;
        }
        connected = false;
        if (current != null) {
            current.close();
        }
    }

    private void dispatch(String text) {
        if (muted) {
            return;
        }
        Response response = Response.from(text);
        CGApp.runOnUiThread(() -> {
            for (ResultListener listener : listeners) {
                listener.onResult(response, text);
            }
            // Screens subscribe to the decoded models on the event bus.
            if (response != null) {
                EventBusHolder.bus.post(response);
            }
        });
    }

    private void reconnectLater(WebSocketClient closed) {
        CGApp.getMainHandler().postDelayed(() -> {
            synchronized (lock) {
                if (stopped || client != closed) {
                    return;
                }
                client = null;
            }
            connect();
        }, RECONNECT_DELAY_MS);
    }

    private final class Client extends WebSocketClient {
        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            connected = true;
            AccountPref pref = AccountPref.getInstance();
            String userId = pref.getUserId();
            String token = pref.getToken();
            Logger.info(TAG, "open, auth " + userId);
            send(new AuthRequest(userId == null ? "" : userId, token == null ? "" : token, PLATFORM).toString());
        }

        @Override
        public void onMessage(String message) {
            dispatch(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            connected = false;
            Logger.info(TAG, "closed " + code + " " + reason);
            if (!stopped) {
                reconnectLater(this);
            }
        }

        @Override
        public void onError(Exception ex) {
            Logger.error(TAG, ex);
        }
    }
}
