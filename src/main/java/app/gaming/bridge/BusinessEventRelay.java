/*
 * Forwards business messages to the web page. Each message is posted onto the web bridge's handler
 * and dispatched there as an "onBusiness" event, while results are ignored.
 */
package app.gaming.bridge;

import androidx.annotation.NonNull;

import ui.contract.ActionCallback;

public class BusinessEventRelay implements ActionCallback {
    public final BridgeHolder bridge;

    public BusinessEventRelay(BridgeHolder bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onMessage(@NonNull String eventData) {
        // webBridge is read when each message arrives, not when the relay is built.
        WebBridge webBridge = bridge.webBridge;
        webBridge.handler.post(() -> webBridge.dispatch("onBusiness", eventData));
    }

    @Override
    public void onResult(boolean success, @NonNull Runnable onComplete) {
    }
}
