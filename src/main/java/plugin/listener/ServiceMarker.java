package plugin.listener;

/**
 * Marker interface with no methods. PluginVersionLoader casts it to VersionListCallback, so its
 * callers must pass one.
 */
public interface ServiceMarker {
}
