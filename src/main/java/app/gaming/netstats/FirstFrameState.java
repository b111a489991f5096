package app.gaming.netstats;

/** Whether the current game session has shown its first video frame. */
public final class FirstFrameState {
    public static volatile boolean received = false;

    private FirstFrameState() {
    }
}
