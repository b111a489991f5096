/*
 * Manages one websocket session and its automatic reconnection. start() checks and stores the URL,
 * key and listener, marks the session active and asks for a connection. Connecting, closing,
 * sending and pinging then run on a dedicated HandlerThread, reached through WsLooper.post and
 * WsHandler, which also holds the client that sends go to. The WsClient reports back by setting
 * connected, resetting retryCount and calling reconnect(), which retries up to a fixed limit while
 * active is true. quit() ends reconnection by clearing active, and destroy() stops the handler for
 * good, after which posted work is dropped.
 */
package app.gaming.websocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.netease.android.cloudgame.gaming.ws.data.Data;

import app.core.codec.ArgValidator;
import app.core.codec.StateGuard;
import app.log.Logger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * websocket连接生命周期管理
 */
public final class WsManager implements WsClient.WsCallback {

    // 游戏事件监听
    public interface WsConnectionListener {
        @WorkerThread
        void onConnecting();
        @WorkerThread
        void onConnected(WsManager manager);
        @WorkerThread
        void onReconnectFailed();
        @WorkerThread
        void onPushMessage(WsManager manager, final Data msg, final String original);
    }

    // just for store callback
    public interface ResponseCallback {
        @AnyThread
        void onResponse(final Data data);
    }

    // 连接、心跳和消息发送所在的线程
    public final static class WsLooper {
        @NonNull
        public final HandlerThread thread;
        @NonNull
        public final WsHandler handler;

        /**
         * The thread is started before the handler is built, since getLooper() returns null for a
         * thread that has not started; each WsManager starts its thread when it is constructed.
         */
        public WsLooper() {
            thread = new HandlerThread("wsk");
            thread.start();
            handler = new WsHandler(thread.getLooper());
        }

        /**
         * Work posted after destroy() has cleared running is dropped instead of being queued.
         */
        public static void post(final WsLooper looper, final Runnable r) {
            if (looper.handler.running) {
                looper.handler.post(r);
            }
        }
    }

    public final static class WsHandler extends Handler {
        private static final int TYPE_SEND_DATA = 1;

        @Nullable
        public WsClient client;
        /**
         * Volatile because destroy() may clear it from another thread while the handler thread
         * reads it.
         */
        public volatile boolean running = true;

        public WsHandler(Looper looper) {
            super(looper);
        }

        /**
         * Replaces the stored client when none is stored or the hash codes differ; each queued
         * send goes to whichever client is stored when it is handled.
         */
        public static void setClient(final WsHandler handler, final WsClient client) {
            if (handler.client == null || handler.client.hashCode() != client.hashCode()) {
                handler.client = client;
            }
        }

        /**
         * Only queues the text; the socket write happens later on the handler thread in
         * handleMessage.
         */
        public static void send(final WsHandler handler, final String message) {
            Message msg = Message.obtain();
            msg.what = TYPE_SEND_DATA;
            msg.obj = message;
            handler.sendMessage(msg);
        }

        @Override
        @WorkerThread
        public void handleMessage(@Nullable final Message msg) {
            if (!running) {
                return;
            }
            // Messages handled before connectClient() first registers a client are discarded.
            if (client == null) {
                return;
            }
            // A null message maps to 0 and falls to the default branch.
            switch (msg == null ? 0 : msg.what) {
                case TYPE_SEND_DATA:
                    if (msg.obj instanceof String &&
                            !TextUtils.isEmpty((String) msg.obj)) {
                        final String message = (String) msg.obj;
                        // Failures from the socket send are logged so the handler thread keeps
                        // running.
                        try {
                            client.send(message);
                        } catch (Throwable e) {
                            Logger.error(e);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 业务消息加解密
    public final StateGuard encoder = new StateGuard();
    // 消息回调
    public final ResponseRegistry callbacks = new ResponseRegistry();
    // 心跳检测
    public final Runnable pingTask = this::pingLoop;
    // Java-Ws客户端
    @Nullable
    public WsClient client = null;
    // 游戏事件监听
    @Nullable
    public WsConnectionListener listener;
    // Ws-url
    @Nullable
    public URI uri;
    // 连接状态
    public volatile boolean connected = false;
    // start后该变量为true, quit后为false
    public volatile boolean active = false;
    // 是否暂停连接(暂未使用到)
    public volatile boolean paused = false;
    // 重连次数记录
    public final AtomicInteger retryCount = new AtomicInteger();
    // 重连逻辑
    public final Runnable reconnectTask = () -> {
        // Runs on the handler thread after the delay set in reconnect(); it ends here if the
        // connection came back in the meantime or quit() has cleared active.
        Logger.debug("wsk", "real reconnect");
        // 先检查前面是否已经重连成功
        if (isConnected()) {
            return;
        }
        if (active) {
            connect();
        }
    };
    // 连接、心跳和消息发送所在的线程
    public final WsLooper looper = new WsLooper();

    /**
     * 开始连接Websocket
     *
     * @param urlForWs      Websocket服务端连接地址
     * @param encryptSecret 消息加解密密钥
     * @param listener      websocket连接事件回调
     * @throws IllegalArgumentException urlForWs为空或无效时抛出
     */
    public final void start(@NonNull final String urlForWs, @NonNull final String encryptSecret, @NonNull final WsConnectionListener listener) {
        Logger.debug("wsk", "start");
        if (TextUtils.isEmpty(urlForWs)) {
            throw new IllegalArgumentException("url is needed to start");
        }
        try {
            uri = new URI(urlForWs);
        } catch (URISyntaxException ex) {
            throw new IllegalArgumentException("url is invalid:" + urlForWs);
        }
        // The listener is set before connect() so that onConnecting from connectClient reaches it.
        this.listener = listener;
        ArgValidator.updateKey(encryptSecret);
        active = true;
        // Gives a restarted session the full retry budget.
        retryCount.set(0);
        connect();
    }

    /**
     * 暂停Websocket会话，需要调用{@link #connect}恢复连接
     */
    public final void stop() {
        Logger.debug("wsk", "stop");
        // active stays true, but the closed client's open flag is cleared, so its later onClose
        // does not schedule a reconnect.
        WsLooper.post(looper, this::closeClient);
    }

    /**
     * 在已经连接或进行中的Websocket链接,或{@link #stop()}后调用{@link #connect()}恢复链接
     */
    public final void connect() {
        Logger.debug("wsk", "connect");
        WsLooper.post(looper, this::connectClient);
    }

    /**
     * 退出会话，停止自动重连并关闭连接
     */
    public final void quit() {
        Logger.debug("wsk", "quit");
        // Cleared first, so a reconnect task already queued returns early and isConnected() turns
        // false at once.
        active = false;
        stop();
    }

    /**
     * Runs on the handler thread when posted by connect().
     */
    public void connectClient() {
        if (uri == null) {
            return;
        }
        final WsConnectionListener l = listener;
        if (l != null) {
            l.onConnecting();
        }
        // Closing the old client first clears its open flag, so its late events cannot mark the
        // manager disconnected or start another reconnect.
        closeClient();
        client = new WsClient(uri, this);
        // The library's own lost-connection check, with a 30-second interval, separate from
        // pingLoop.
        client.setConnectionLostTimeout(30);
        client.setTcpNoDelay(true);
        // Returns without waiting for the connection; onOpen, onError or onClose report the
        // result.
        client.connect();
        WsHandler.setClient(looper.handler, client);
        // destroy() may have cleared running on another thread while this ran; the new client is
        // then closed at once.
        if (!looper.handler.running) {
            closeClient();
        }
    }

    /**
     * @return 当前websocket是否正常连接
     */
    public final boolean isConnected() {
        // connected is set by onOpen and cleared by close and error events; all four conditions
        // must hold.
        return active && client != null && client.isOpen() && connected;
    }

    /**
     * 重置重连次数并尝试重连, afterClose为true时先标记为未连接
     */
    @AnyThread
    public final void checkAlive(boolean afterClose) {
        Logger.trace("wsk", "checkAlive", client, afterClose);
        // Makes isConnected() false, so the scheduled task does reconnect instead of returning at
        // its check.
        if (afterClose) {
            connected = false;
        }
        retryCount.set(0);
        // Example: checkAlive(false) on a live connection only schedules a reconnect task that
        // returns at its isConnected() check.
        reconnect();
    }

    @WorkerThread
    public final void pingLoop() {
        Logger.trace("wsk", "loopingPing", client);
        try {
            if (client != null && isConnected()) {
                client.sendPing();
            }
        } catch (Throwable error) {
            Logger.error(error);
        }
        // loop check
        looper.handler.removeCallbacks(pingTask);
        // The queued pingTask was removed just above, and it is one stored instance, so
        // removeCallbacks matches it. At most one ping stays scheduled, 30 s apart, and only while
        // connected; the loop stops after a disconnect and restarts on the next onOpen.
        if (client != null &&
                isConnected()) {
            looper.handler.postDelayed(pingTask, 30000L);
        }
    }

    public final void reconnect() {
        Logger.info("wsk", "reconnect", client);
        if (!active) {
            return;
        }
        // Trace: values 0 to 3 wait 16 ms and 4 to 30 wait 1 s, so 31 attempts are scheduled. The
        // next call sees 31, resets the count and reports onReconnectFailed instead; onOpen resets
        // the count to 0 after any success.
        final int retry = retryCount.getAndIncrement();
        if (retry > 30) {
            retryCount.set(0);
            if (listener != null) {
                listener.onReconnectFailed();
            }
            return;
        }
        // Only one reconnect stays pending, so a burst of close and error events restarts the
        // delay rather than stacking attempts, although each call still uses up one retry.
        looper.handler.removeCallbacks(reconnectTask);
        long delay;
        if (retry < 4) {
            // 前几次快速重试
            delay = 16;
        } else {
            // 之后每秒重试
            delay = 1000;
        }
        looper.handler.postDelayed(reconnectTask, delay);
    }

    public final void closeClient() {
        if (client != null) {
            try {
                // The closed client stays in the field until connectClient() replaces it.
                client.close();
            } catch (Exception ex) {
                Logger.warnThrowable("wsk", ex);
            }
        }
    }

    /**
     * @param data the message data
     */
    @AnyThread
    public final void send(final Data data) {
        // Messages sent while disconnected are dropped, not buffered for the next connection.
        if (!active || !connected) {
            return;
        }
        // The text is always encoded here, while sendAndRegister can send it unencoded.
        WsHandler.send(
                looper.handler,
                encoder.encode(data.toString()));
    }

    @AnyThread
    public final void sendAndRegister(final Data data, final boolean encrypted, @Nullable final ResponseCallback callback) {
        if (!active || !connected) {
            return;
        }
        // The callback is stored only when the message is sent and has a non-empty id, before it
        // goes out, so that a quick reply finds it.
        if (callback != null) {
            final String messageId = data.getId();
            if (!TextUtils.isEmpty(messageId)) {
                // A second message with the same id overwrites the earlier callback; an entry
                // stays until its reply arrives or destroy() clears the map.
                callbacks.callbacksById.put(messageId, callback);
            }
        }
        WsHandler.send(
                looper.handler,
                encrypted ? encoder.encode(data.toString()) : data.toString());
    }

    /**
     * 用于清理全部资源和状态
     */
    public final void destroy() {
        Logger.debug("wsk", "destroy");
        // running is cleared first, so handleMessage and WsLooper.post drop anything arriving
        // during teardown; the client is therefore closed directly on the calling thread.
        looper.handler.running = false;
        closeClient();
        looper.handler.removeCallbacksAndMessages(null);
        // The thread is not restarted, so a start() after destroy() posts nothing that runs.
        looper.thread.quit();
        callbacks.callbacksById.clear();
    }
}
