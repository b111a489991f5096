/*
 * Immutable holder pairing an int code with a boolean flag, both set once.
 */
package ui.popup.config;

public final class IntBoolPair {
    public final int code;
    public final boolean enabled;

    public IntBoolPair(int code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
    }
}
