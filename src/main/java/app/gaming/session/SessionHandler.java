package app.gaming.session;

/** Told when an upload the prompt shows has had no news for its timeout. */
public interface SessionHandler {
    void onTimeout();
}
