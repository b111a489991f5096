package com.netease.android.cloudgame.gaming.idle;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.log.Logger;

/**
 * Watches for a game session without user input. start() arms the timer, pause() (each user
 * input, through GamingContext.pauseIdle) re-arms it; when it runs out an IdleEvent is posted on
 * the bus for the notify layer to warn or quit.
 */
public final class UserIdleHandler {
    /** Default no-input limit: 10 minutes. */
    public static final long DEFAULT_IDLE_MS = 10 * 60 * 1000L;

    /** Posted once the session had no input for idleMs. */
    public static final class IdleEvent {
        public final long idleMs;

        public IdleEvent(long idleMs) {
            this.idleMs = idleMs;
        }
    }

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
        ((EventBus2) EventBusHolder.bus).post(new IdleEvent(idleMs));
    }
}
