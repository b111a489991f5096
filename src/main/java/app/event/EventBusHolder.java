package app.event;

/**
 * Holds the app's two bus instances. The primary bus carries the app's events; the secondary one
 * is a separate bus that some objects also register on. Callers read the primary bus under
 * several names, which all refer to the same instance.
 */
public final class EventBusHolder {
    public static final EventBus bus = new EventBusImpl();
    public static final EventBus instance = bus;
    public static final EventBus INSTANCE = bus;
    public static final EventBus eventBus = bus;
    public static final EventBus primary = bus;
    public static final EventBus subscribeBus = bus;
    public static final EventBus EVENT_BUS = bus;

    public static final EventBus secondary = new EventBusImpl();
    public static final EventBus secondaryEventBus = secondary;

    private EventBusHolder() {
    }
}
