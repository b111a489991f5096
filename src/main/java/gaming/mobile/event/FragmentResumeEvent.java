package gaming.mobile.event;

/**
 * Posted when the game screen comes back to the foreground; the game fragment and the menu resume
 * their audio and sensors on it.
 */
public final class FragmentResumeEvent {
}
