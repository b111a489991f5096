/*
 * Memberless type; PriraZo passes itself to plugins as one.
 */
package app.prirazo;

public interface PluginHost {
}
