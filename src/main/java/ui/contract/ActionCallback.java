/*
 * Callback receiving string messages, and a success flag together with a follow-up Runnable.
 */
package ui.contract;

public interface ActionCallback {

    void onMessage(String str);

    void onResult(boolean success, Runnable next);
}
