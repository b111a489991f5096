/*
 * Empty interface implemented by PingConfig; it declares no methods or constants.
 */
package app.module;

public interface PingConfigMarker {
}
