package app.cloud.game.lib.gaming.event;

/**
 * Posted when the running game's picture quality is applied.
 */
public final class QualityEvent {
    public final String quality;

    public QualityEvent(String quality) {
        this.quality = quality;
    }
}
