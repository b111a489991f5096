package app.pay.api;

import app.pay.core.RegisterCallback;

/**
 * The pay client's message channel to the game: send passes a message from the game in, reply
 * passes a pay-client message out, both through the registered listener.
 */
public interface PayChannel {
    void send(String data);

    void reply(String data);

    void register(RegisterCallback callback);

    void setListener(Listener listener);

    interface Listener {
        /** A message from the game. */
        void onMessage(String data);

        /** A pay-client message bound for the game. */
        void forwardToCallback(String data);
    }
}
