/*
 * Keeps one WebSocket to the push server open and signs in on it. connect saves the login values
 * and calls open, which swaps in a fresh Client. Client signs in when it opens, fans each message
 * out to the listeners and, on close, schedules a reopen through reconnectLater. The instance lock
 * guards client, stopped and the saved values. A socket triggers a reconnect only while it is
 * still the current client, so replaced or stopped sockets close quietly.
 */
package app.push;

import android.net.Uri;
import android.text.TextUtils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.log.Logger;
import app.queue.AuthRequest;

/**
 * PushSender over a WebSocket. After opening it sends the auth request; a connection that closes
 * while not stopped is opened again after a pause. Messages reach listeners on the socket thread.
 */
public final class PushDefaultImpl implements PushSender {
    private static final String TAG = "PushDefaultImpl";
    private static final long RECONNECT_DELAY_MS = 5000;

    /**
     * Copy-on-write lets onMessage iterate while listeners are added or removed from other
     * threads.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One thread runs every delayed reconnect, one after another.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "push-reconnect");
        t.setDaemon(true);
        return t;
    });
    private WebSocketClient client;
    private String url;
    private String uid;
    private String fullEncrypt;
    private String token;
    private int platform;
    private boolean stopped = true;

    @Override
    public synchronized void connect(String url, String uid, String fullEncrypt, String token, int platform) {
        boolean same = Objects.equals(url, this.url) && Objects.equals(uid, this.uid)
                && Objects.equals(token, this.token) && Objects.equals(fullEncrypt, this.fullEncrypt)
                && platform == this.platform;
        // A repeat call with identical values on a live, unstopped socket is ignored. Any changed
        // value, even just the platform, replaces the socket.
        if (same && !stopped && client != null && !client.isClosed()) {
            return;
        }
        this.url = url;
        this.uid = uid;
        this.fullEncrypt = fullEncrypt;
        this.token = token;
        this.platform = platform;
        stopped = false;
        open();
    }

    /** Must hold the lock. Replaces any current socket with a new one. */
    private void open() {
        WebSocketClient old = client;
        // Clearing client before closing the old socket makes the old socket's onClose see client
        // != this, so it skips the retry.
        client = null;
        if (old != null) {
            old.close();
        }
        String target = url;
        if (!TextUtils.isEmpty(fullEncrypt)) {
            // fullEncrypt travels as a full_encrypt query parameter; the log line below shows only
            // the plain url.
            target = Uri.parse(url).buildUpon().appendQueryParameter("full_encrypt", fullEncrypt).build().toString();
        }
        Logger.info(TAG, "connect " + url + ", uid " + uid);
        try {
            client = new Client(new URI(target), uid, token, platform);
        } catch (Exception e) {
            Logger.error(TAG, e);
            // If the URI cannot be built, client stays null. No socket exists, so no onClose runs
            // and nothing reconnects until the next connect.
            return;
        }
        client.connect();
    }

    @Override
    public void send(String msg) {
        WebSocketClient current;
        synchronized (this) {
            current = client;
        }
        // The client is read under the lock but used outside it. Messages sent before the socket
        // is open are dropped, not queued.
        if (current == null || !current.isOpen()) {
            Logger.info(TAG, "not connected, dropped " + msg);
            return;
        }
        current.send(msg);
    }

    @Override
    public void stop() {
        WebSocketClient current;
        synchronized (this) {
            stopped = true;
            current = client;
            // stopped and the null client are set together, so a close arriving after this
            // schedules no reconnect.
            client = null;
        }
        if (current != null) {
            current.close();
        }
    }

    @Override
    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void reconnectLater(WebSocketClient closed) {
        timer.schedule(() -> {
            synchronized (PushDefaultImpl.this) {
                // Reopens only if nothing replaced or stopped the socket during the 5 second
                // delay.
                if (!stopped && client == closed) {
                    open();
                }
            }
        }, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private final class Client extends WebSocketClient {
        private final String uid;
        private final String token;
        private final int platform;

        Client(URI uri, String uid, String token, int platform) {
            super(uri);
            this.uid = uid;
            this.token = token;
            this.platform = platform;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            Logger.info(TAG, "open, auth " + uid);
            // This is the socket's own inherited send, so the auth request goes out on this
            // socket, not through PushDefaultImpl.send.
            send(new AuthRequest(uid, token, platform).toString());
        }

        @Override
        public void onMessage(String message) {
            for (Listener listener : listeners) {
                listener.broadcastMessage(message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Logger.info(TAG, "closed " + code + " " + reason);
            boolean retry;
            synchronized (PushDefaultImpl.this) {
                // Only the current, unstopped socket schedules a retry; a socket replaced by open
                // or cleared by stop does not.
                retry = !stopped && client == this;
            }
            if (retry) {
                reconnectLater(this);
            }
        }

        @Override
        public void onError(Exception ex) {
            // Errors are only logged; any reconnect depends on onClose.
            Logger.error(TAG, ex);
        }
    }
}
