package plugin.event;

/**
 * Interface definition for a listener to be invoked when an {@link Event} is dispatched.
 */
public interface EventListener2 {

    /**
     * Called with each dispatched event.
     * @param event the dispatched event.
     */
    void onEvent(Event event);
}
