package com.netease.android.cloudgame.gaming.idle;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.view.notify.UserIdleTipHandler;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.log.Logger;

/**
 * Watches for a game session without user input. start() arms the timer, pause() (each user
 * input, through GamingContext.pauseIdle) re-arms it; when it runs out the notify layer's idle tip
 * is posted on the bus, which ends the game.
 */
public final class UserIdleHandler {
    /** Default no-input limit: 10 minutes. */
    public static final long DEFAULT_IDLE_MS = 10 * 60 * 1000L;

    @NonNull
    public final Object runtime;
    public volatile boolean enabled = true;
    public volatile boolean active = true;
    public long idleMs = DEFAULT_IDLE_MS;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable idleTask = this::onIdle;

    public UserIdleHandler(@NonNull Object runtime) {
        this.runtime = runtime;
    }

    public void start() {
        active = true;
        rearm();
    }

    /** User input: the no-input time starts again. */
    public void pause() {
        rearm();
    }

    public void cancel() {
        handler.removeCallbacks(idleTask);
    }

    public void stop() {
        active = false;
        cancel();
    }

    public void destroy() {
        enabled = false;
        stop();
    }

    private void rearm() {
        handler.removeCallbacks(idleTask);
        if (enabled && active && idleMs > 0) {
            handler.postDelayed(idleTask, idleMs);
        }
    }

    private void onIdle() {
        if (!enabled || !active) {
            return;
        }
        Logger.info("UserIdleHandler", "no input for", idleMs);
        ((EventBus2) EventBusHolder.bus).post(new UserIdleTipHandler.IdleTipEvent(
                ExtFunctionsKt.getString(R.string.gaming_idle_quit_game_tip), true, false, null));
    }
}
