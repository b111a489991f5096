/*
 * Receives a flag saying whether key label text should be shown.
 */
package app.norsavio;

public interface KeyVisibilityListener {

    void onTextVisibilityChanged(boolean visible);
}
