/*
 * Joins the game and the pay client through one listener. register lets the callback install that
 * listener via setListener, and messages in both directions go through it.
 */
package app.pay.core;

import app.log.Logger;
import app.pay.api.PayChannel;

public final class PayChannelImpl implements PayChannel {
    /** The pay mode reported by the bridge, "0" for the cloud client. */
    public volatile String mode;
    private volatile Listener listener;

    @Override
    public void send(String data) {
        Listener l = listener;
        if (l != null) {
            l.onMessage(data);
        } else {
            Logger.warn("PayChannel", "no listener, drop " + data);
        }
    }

    @Override
    public void reply(String data) {
        // As in send, the listener is read once into a local so that a concurrent setListener
        // cannot null it between the check and the call. Unlike send, a reply with no listener is
        // dropped without logging.
        Listener l = listener;
        if (l != null) {
            l.forwardToCallback(data);
        }
    }

    @Override
    public void register(RegisterCallback callback) {
        callback.onRegistered(this);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
