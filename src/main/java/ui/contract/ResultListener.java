/*
 * Listener receiving an untyped object together with a result string.
 */
package ui.contract;

public interface ResultListener {
    void onResult(Object obj, String result);
}
