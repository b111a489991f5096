/*
 * Empty interface; it declares no methods, constants or nested types.
 */
package app.module;

public interface ModuleMarkerJ {
}
