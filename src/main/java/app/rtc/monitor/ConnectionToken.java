/*
 * Empty class whose instances are passed to the network change handler's constructor.
 */
package app.rtc.monitor;

public class ConnectionToken {
}
