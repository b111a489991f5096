/*
 * Implements the session channel callback with an empty body, so it keeps only the interface's
 * inherited default behaviour.
 */
package app.rtc.client2;

import app.rtc.client.RtcSession;

public class DefaultClientCallback implements RtcSession.ChannelCallback {
}
