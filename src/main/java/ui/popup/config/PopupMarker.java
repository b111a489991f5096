/*
 * Empty final class with no members; only its type can be referenced.
 */
package ui.popup.config;

public final class PopupMarker {
}
