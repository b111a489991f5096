package app.mini.game.core.common;

/** An action a dialog runs when one of its buttons is chosen. */
public interface DialogAction {
    void call();
}
