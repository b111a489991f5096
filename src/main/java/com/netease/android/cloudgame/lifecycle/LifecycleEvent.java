package com.netease.android.cloudgame.lifecycle;

/** Posted on the event bus when the app as a whole goes to the foreground or the background. */
public final class LifecycleEvent {

    public enum EventType {
        APP_FOREGROUND,
        APP_BACKGROUND
    }

    public final EventType type;

    public LifecycleEvent(EventType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "LifecycleEvent(type=" + type + ")";
    }
}
