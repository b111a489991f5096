/*
 * Empty interface implemented by ErrorTracker; it declares no methods or constants.
 */
package app.module;

public interface ErrorStateMarker {
}
