package d.a.a.a.base;

/**
 * State of the main process that the Application keeps once it is made; nothing is held yet.
 */
public final class MainHolder {
}
