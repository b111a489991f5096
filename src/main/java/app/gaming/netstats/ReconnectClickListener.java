/*
 * Dismisses the reconnect prompt, then sets the signal client active and calls checkAlive(true) on
 * it.
 */
package app.gaming.netstats;

import android.view.View;

import app.gaming.websocket.WsManager;

/** "Reconnect" in the gave-up prompt: a fresh run of socket retries. */
public final class ReconnectClickListener implements View.OnClickListener {
    private final MobileRunningContext context;

    public ReconnectClickListener(MobileRunningContext context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        context.dismissReconnectDialog();
        WsManager wsManager = context.signalClient;
        // Without a signal client, clicking only closes the prompt.
        if (wsManager != null) {
            wsManager.active = true;
            wsManager.checkAlive(true);
        }
    }
}
