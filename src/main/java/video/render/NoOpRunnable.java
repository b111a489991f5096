/*
 * Shared singleton Runnable whose run does nothing, for APIs that require a callback.
 */
package video.render;

public final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    private NoOpRunnable() {
    }

    @Override
    public final void run() {
    }
}
