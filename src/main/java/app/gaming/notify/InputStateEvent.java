package app.gaming.notify;

/**
 * Whether the game's input is waiting (loading / connection lost). The names are one event:
 * each subclass is also delivered to subscribers of its supertypes.
 */
public final class InputStateEvent {
    private InputStateEvent() {
    }

    public static class Loading {
        public final boolean loading;
        /** Same value as loading: the loading overlay is shown. */
        public final boolean visible;

        public Loading(boolean loading) {
            this.loading = loading;
            this.visible = loading;
        }
    }

    public static class LoadingStatus extends Loading {
        public LoadingStatus(boolean loading) {
            super(loading);
        }
    }

    public static class State extends LoadingStatus {
        public State(boolean loading) {
            super(loading);
        }
    }

    /** Posted by the mobile runtime; true while input is idle or disconnected. */
    public static class Changed extends State {
        public Changed(boolean idle) {
            super(idle);
        }
    }
}
