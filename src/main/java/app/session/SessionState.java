package app.session;

/**
 * Whether stats of the running game are taken: true while a game session is on screen; a caller
 * that pauses the session (e.g. picture-in-picture) may clear it.
 */
public final class SessionState {
    public static final SessionState INSTANCE = new SessionState();
    public static volatile boolean active = true;

    private SessionState() {
    }
}
