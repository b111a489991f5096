package cloud.app.mobile.core.gaming.session;

/** Bus events of the game's input. */
public final class InputEvents {
    private InputEvents() {
    }

    /** A server command forwarded (command 21): the text after its code. */
    public static final class CommandEvent {
        public final String cmd;

        public CommandEvent(String cmd) {
            this.cmd = cmd;
        }
    }
}
