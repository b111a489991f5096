/*
 * Wraps one quality string in a final field set only by the constructor.
 */
package d.a.a.a.a.streamconfig;

public final class QualityConfig {
    public final String quality;

    public QualityConfig(String quality) {
        this.quality = quality;
    }
}
