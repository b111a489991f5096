package plugin.listener;

/**
 * Receives the device decoder white list, from the cache or from the settings host.
 */
public interface StateMarker {
    void updateWhiteList(String decodeWhiteListStr);
}
