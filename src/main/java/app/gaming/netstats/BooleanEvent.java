/*
 * Event carrying one nullable Boolean; the options argument is accepted but not kept.
 */
package app.gaming.netstats;

public final class BooleanEvent {
    public final Boolean value;

    public BooleanEvent(Boolean bool, RuntimeOptions options) {
        this.value = bool;
    }
}
