/*
 * Shared Runnable that, each time it runs, posts a new PopupSignal on the event bus held by
 * EventBusHolder.
 */
package app.callback;

import app.event.EventBusHolder;
import app.event.EventBusImpl;
import ui.popup.config.PopupSignal;

public final class ProxyInitTask implements Runnable {
    public static final ProxyInitTask INSTANCE = new ProxyInitTask();

    @Override
    public final void run() {
        ((EventBusImpl) EventBusHolder.INSTANCE).post(new PopupSignal());
    }
}
