/*
 * Empty interface implemented by UpdateActionProvider; it declares no methods or constants.
 */
package app.module;

public interface ModuleMarkerH {
}
