/*
 * Relays a mobile-data reminder to the app event bus: handle wraps the event's text and duration
 * in a PopupConfig and posts it, leaving the display to whatever subscribes to PopupConfig.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import androidx.annotation.NonNull;

import app.event.EventBus2;
import app.event.EventBusHolder;
import ui.popup.config.PopupConfig;

/** Reminds the player that the game runs over mobile data. */
public final class MiniMobileNetworkRemindHandler {
    @NonNull
    public final MobileNotifyView notifyView;

    public MiniMobileNetworkRemindHandler(@NonNull MobileNotifyView notifyView) {
        this.notifyView = notifyView;
    }

    /**
     * durationMs passes through unchanged, for example 3000 for the reminder that
     * NewWorkChangeHandler posts.
     */
    public void handle(RemindEvent event) {
        ((EventBus2) EventBusHolder.bus).post(new PopupConfig(event.message, event.durationMs));
    }

    public static final class RemindEvent {
        public final String message;
        public final int durationMs;

        public RemindEvent(String message, int durationMs) {
            this.message = message;
            this.durationMs = durationMs;
        }
    }
}
