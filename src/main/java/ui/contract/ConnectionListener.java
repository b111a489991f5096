/*
 * Listener for three connection events: connected, closed, and error with a message.
 */
package ui.contract;

public interface ConnectionListener {
    void onClosed();

    void onConnected();

    void onError(String error);
}
