package app.plugin;

/**
 * Base of the service contracts that plugins register with {@link ServiceHost#registerService}; a
 * contract that needs no set-up on registration keeps the empty default.
 */
public interface MiniBaseContract extends ServiceHost.Registered {
    @Override
    default void onRegistered() {
    }
}
