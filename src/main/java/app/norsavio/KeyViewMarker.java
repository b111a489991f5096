/*
 * Declares no methods, so implementing it only adds a type.
 */
package app.norsavio;

public interface KeyViewMarker {
}
