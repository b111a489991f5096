package app.pay.core;

import app.log.Logger;
import app.pay.api.PayChannel;

/** Makes the listener the channel's own once the channel registers it. */
public final class RegisterCallback {
    public final CloudMPayClient client;
    public final PayChannel.Listener listener;

    public RegisterCallback(CloudMPayClient client, PayChannel.Listener listener) {
        this.client = client;
        this.listener = listener;
    }

    public void onRegistered(PayChannel channel) {
        channel.setListener(listener);
        Logger.info("CloudMPayClient", "listener registered: " + listener);
    }
}
