package app.rtc.client;

/**
 * The session contract as the player implements it.
 */
public interface ConfigSource extends RtcSession {
}
