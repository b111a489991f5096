package ui.popup.config;

/** Event: the game should be started again. */
public final class PopupStubThree {
}
