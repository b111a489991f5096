package app.event;

/**
 * The bus type most callers cast the {@link EventBusHolder} fields to; it has the members of
 * {@link EventBus} and is implemented by {@link EventBusImpl}.
 */
public interface EventBus2 extends EventBus {
}
