/*
 * Wraps one message string in a Runnable that carries it as a final field.
 */
package uni.callback;

public final class MessageRunnable implements Runnable {
    public final String message;

    public MessageRunnable(String str) {
        this.message = str;
    }

    @Override
    public final void run() {
    }
}
