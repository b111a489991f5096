/*
 * Listener told of each state change as an active flag plus an int state.
 */
package ui.contract;

public interface StateListener {
    void onStateChanged(boolean active, int state);
}
