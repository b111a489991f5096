/*
 * Forwards each hang-up event to the notify view as a NotifyMessage that carries the event's text
 * and its display time in milliseconds.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import androidx.annotation.NonNull;

import app.gaming.notify.NotifyCenterView;

/** Shows the hang-up notice of the running game. */
public final class MobileHangUpHandler {
    @NonNull
    public final MobileNotifyView notifyView;

    public MobileHangUpHandler(@NonNull MobileNotifyView notifyView) {
        this.notifyView = notifyView;
    }

    public void handle(HangUpEvent event) {
        notifyView.on(new NotifyCenterView.NotifyMessage(event.message, event.durationMs));
    }

    /**
     * Both fields are final, so the text and the duration are fixed when the event is created.
     */
    public static final class HangUpEvent {
        public final String message;
        public final int durationMs;

        public HangUpEvent(String message, int durationMs) {
            this.message = message;
            this.durationMs = durationMs;
        }
    }
}
