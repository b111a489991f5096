package app.push;

/**
 * A push connection: connects and signs in, sends text messages, and hands every message it
 * receives to its listeners.
 */
public interface PushSender {
    /**
     * Opens the connection to url and signs in with uid and token; fullEncrypt may be empty.
     * Connecting again with the same values while connected does nothing.
     */
    void connect(String url, String uid, String fullEncrypt, String token, int platform);

    void send(String msg);

    /** Closes the connection; it is not opened again until the next connect. */
    void stop();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    interface Listener {
        /** Called with each message text received on the connection. */
        void broadcastMessage(String msg);
    }
}
