package app.cloud.game.lib.input.event;

/**
 * Posted when a game controller becomes usable (true) or goes away (false).
 */
public final class ControllerEvent {
    public final boolean connected;

    public ControllerEvent(boolean connected) {
        this.connected = connected;
    }
}
