/*
 * Immutable holder pairing an int code with a String message, which can be null.
 */
package ui.popup.config;

public final class IntStringPair {
    public final int code;
    public final String message;

    public IntStringPair(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
