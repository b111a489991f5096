/*
 * Forwards the websocket events of one connection into the WsManager that created it. On open it
 * marks the manager connected, resets the retry count, notifies the listener and starts the ping
 * loop on the manager's thread. Each text message is decoded, parsed and handed either to a
 * callback registered for its id or to the listener as a push. Close and error events mark the
 * manager disconnected and ask for a reconnect unless it is paused. Once close() has cleared the
 * open flag, every callback is skipped, so a replaced client stops changing the manager's state.
 */
package app.gaming.websocket;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.Data;

import app.log.Logger;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public final class WsClient extends WebSocketClient {

    /**
     * Must be a WsManager, since every callback casts it to one.
     */
    public final WsCallback owner;
    public boolean open = true;

    public WsClient(final URI serverUri, @NonNull final WsCallback callback) {
        super(serverUri);
        this.owner = callback;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        if (open) {
            final WsManager manager = (WsManager) owner;
            Logger.trace("wsk", "onOpen", this);
            manager.connected = true;
            manager.retryCount.set(0);
            final WsManager.WsConnectionListener l = manager.listener;
            if (l != null) {
                l.onConnected(manager);
            }
            // The ping loop runs on the manager's handler thread, not on this callback's thread.
            WsManager.WsLooper.post(manager.looper, () -> manager.pingLoop());
        }
    }

    @Override
    public void onMessage(String message) {
        if (open) {
            final WsManager manager = (WsManager) owner;
            // data is null when the decoded text does not parse; it still reaches the listener
            // below, together with the raw body.
            final String messageBody = manager.encoder.decode(message);
            Logger.trace("wsk", "onMessage", messageBody, message, Thread.currentThread().getName());
            final Data data = Data.fromJson(messageBody);
            Logger.log("wsk", "onMessage, message size:" + (messageBody != null ? messageBody.length() : 0));
            if (data != null) {
                Logger.log("wsk", "onMessage:" + data.getOperate());
            } else {
                Logger.log("wsk", "onMessage, data is null");
            }

            if (data != null) {
                if ("close".equals(data.getOperate())) {
                    Logger.warn("wsk", "close message original:", message);
                } else if ("offer".equals(data.getOperate())) {
                    Logger.info("wsk", "offer data:", messageBody);
                }
            }
            // 按消息id匹配已注册的回调, 匹配后移除
            final ResponseRegistry callbacks = manager.callbacks;
            boolean handled = false;
            if (data != null && !TextUtils.isEmpty(data.getId()) && !callbacks.callbacksById.isEmpty()) {
                final String messageId = data.getId();
                // The entry is removed before the callback runs, so each registered callback fires
                // at most once; a reply whose id has no entry is handled as a push.
                if (callbacks.callbacksById.containsKey(messageId)) {
                    final WsManager.ResponseCallback callback = callbacks.callbacksById.get(messageId);
                    callbacks.callbacksById.remove(messageId);
                    if (callback != null) {
                        callback.onResponse(data);
                        handled = true;
                    }
                }
            }
            if (!handled) {
                final WsManager.WsConnectionListener listener = manager.listener;
                if (listener != null) {
                    listener.onPushMessage(manager, data, messageBody);
                }
            }
            // A close message clears active after the listener has seen it, so a following onClose
            // returns early in reconnect() and no reconnect is scheduled.
            if (data instanceof CloseData) {
                manager.active = false;
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // A client closed through close() has open cleared, so a later onClose from it is ignored
        // and does not trigger a reconnect.
        if (open) {
            final WsManager manager = (WsManager) owner;
            Logger.info("wsk", "onClose", code, reason, remote, Thread.currentThread().getName(), this);
            manager.connected = false;
            if (!manager.paused) {
                manager.reconnect();
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        if (open) {
            final WsManager manager = (WsManager) owner;
            Logger.errorFormat("wsk", ex, "onError reconnecting... %s", Thread.currentThread().getName(), this);
            manager.connected = false;
            if (!manager.paused) {
                manager.reconnect();
            }
        }
    }

    @Override
    public final void close() {
        super.close();
        // open is cleared only after super.close() returns, so callbacks fired during it are
        // still handled.
        open = false;
    }

    public interface WsCallback {
    }
}
