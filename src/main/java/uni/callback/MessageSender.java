/*
 * Callback contract for passing one string message to a receiver.
 */
package uni.callback;

public interface MessageSender {
    void sendMessage(String str);
}
