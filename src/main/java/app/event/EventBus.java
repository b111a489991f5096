package app.event;

import java.util.List;

/**
 * The app's event bus: objects register, and each posted event is handed to their
 * {@link Subscribe} methods whose parameter type accepts it.
 */
public interface EventBus {
    /** Adds the subscriber; registering an object that is already registered does nothing. */
    void register(Object subscriber);

    void unregister(Object subscriber);

    /**
     * Delivers the event at once, on the calling thread, and returns the subscribers that received
     * it (empty when nobody handles it).
     */
    List<Object> post(Object event);
}
