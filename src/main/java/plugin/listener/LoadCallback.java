package plugin.listener;

/**
 * Marker interface with no methods; types are told apart only by implementing it.
 */
public interface LoadCallback {
}
