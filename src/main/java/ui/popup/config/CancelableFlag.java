/*
 * Immutable holder for one boolean, fixed at construction and with no setters.
 */
package ui.popup.config;

public final class CancelableFlag {
    public final boolean cancelable;

    public CancelableFlag(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
