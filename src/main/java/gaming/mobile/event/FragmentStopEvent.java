package gaming.mobile.event;

/**
 * Posted when the game screen goes to the background; the game fragment pauses its audio and
 * sensors and schedules the release of the session.
 */
public final class FragmentStopEvent {
}
