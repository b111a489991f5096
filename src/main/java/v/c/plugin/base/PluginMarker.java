/*
 * Empty marker interface; implementing it adds no methods or behavior.
 */
package v.c.plugin.base;

public interface PluginMarker {
}
