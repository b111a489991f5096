package app.gaming.streamconfig;

/** Posted on the main thread when the gateway socket opened (before auth completes). */
public final class SocketOpenedEvent {
}
