/*
 * No-argument callback; GlobalState holds one and FloatingContract accepts one.
 */
package ui.contract;

public interface DismissCallback {
    void onDismiss();
}
