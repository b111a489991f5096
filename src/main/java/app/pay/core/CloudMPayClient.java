/*
 * Turns each pay-client message into a string and passes it to the channel's reply, which reaches
 * the game only after a listener is set. The worker's handler queues tasks on its own thread, and
 * InitTask sets initialized there.
 */
package app.pay.core;

import android.os.Handler;
import android.os.HandlerThread;

import app.log.Logger;
import app.pay.api.PayChannel;

import org.json.JSONObject;

/** Sends pay-client messages to the game; its worker thread runs the client's tasks. */
public final class CloudMPayClient {
    public final PayChannel channel = new PayChannelImpl();
    public final Worker worker = new Worker();

    public void sendMessage(JSONObject message) {
        Logger.info("CloudMPayClient", "send " + message);
        channel.reply(message.toString());
    }

    public static final class Worker {
        public final Handler handler;
        public volatile boolean initialized;

        Worker() {
            HandlerThread thread = new HandlerThread("cloud-mpay");
            // The thread must be started before getLooper is called, because getLooper returns
            // null for a thread that has not started.
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }
}
