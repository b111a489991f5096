/*
 * Memberless implementation of the target marker, so its equality falls back to object identity.
 */
package app.rtc.monitor;

public class DefaultConnectionTarget implements ConnectionTarget {
}
