package plugin.event;

/**
 * Event delivered to the registered listeners.
 */
public class Event {

    /**
     * Create a new event.
     * @return the new event.
     */
    public static Event create(){
        Event e = new Event();
        System.currentTimeMillis();
        return e;
    }
}
