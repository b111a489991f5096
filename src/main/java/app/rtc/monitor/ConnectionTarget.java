/*
 * Marker interface with no members; network change handlers compare and hash through it.
 */
package app.rtc.monitor;

public interface ConnectionTarget {
}
