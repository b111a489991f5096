package com.netease.android.cloudgame.gaming.view.notify;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.gaming.notify.NotifyCenterView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Shows the no-input tip over the game. */
public final class UserIdleTipHandler {
    @NonNull
    public final MobileNotifyView notifyView;

    public UserIdleTipHandler(@NonNull MobileNotifyView notifyView) {
        this.notifyView = notifyView;
    }

    public void show(IdleTipEvent event) {
        notifyView.on(new NotifyCenterView.NotifyMessage(event.message, 5000));
    }

    /**
     * The tip's text; whether the game quits for idleness; whether the tip is skipped while a
     * prompt is showing; and the callback told whether the tip was shown.
     */
    public static final class IdleTipEvent {
        public final String message;
        public final boolean quitGame;
        public final boolean skipWhenDialogShowing;
        @Nullable
        public final Function1<Boolean, Unit> callback;

        public IdleTipEvent(String message, boolean quitGame, boolean skipWhenDialogShowing, @Nullable Function1<Boolean, Unit> callback) {
            this.message = message;
            this.quitGame = quitGame;
            this.skipWhenDialogShowing = skipWhenDialogShowing;
            this.callback = callback;
        }
    }
}
