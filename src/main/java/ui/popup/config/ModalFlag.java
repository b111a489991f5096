/*
 * Immutable holder for one boolean, fixed at construction and with no setters.
 */
package ui.popup.config;

public final class ModalFlag {
    public final boolean modal;

    public ModalFlag(boolean modal) {
        this.modal = modal;
    }
}
