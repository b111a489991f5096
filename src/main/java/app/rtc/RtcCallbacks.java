package app.rtc;

import app.rtc.client.RtcSession;

/**
 * Callbacks a game runtime gives the RTC player.
 */
public interface RtcCallbacks {

    /** Hears the player's connection state changes. */
    interface StateListener extends RtcSession.IceStateListener {
    }
}
