package ui.popup.config;

/** Event: the appointment web page was closed. */
public final class PopupStubTwo {
}
