/*
 * Passes an input event's timestamp to the runtime with code 0, at most once per 2,000 ms. The
 * window is measured from the last timestamp that got through.
 */
package app.gaming.bridge;

import android.view.InputEvent;

import app.gaming.netstats.GamingContext;

import kotlin.jvm.internal.Intrinsics;

/**
* Android input event throttle
* 只在固定间隔投递一次输入事件
*/
public final class DelayedEventThrottle {

    public final boolean enabled = true;
    public final long intervalMillis = 2_000;
    public final GamingContext runtime;
    public boolean ready = true;
    public long lastEventTime = 0;

    public DelayedEventThrottle(GamingContext runtime) {
        // A null runtime fails here with a NullPointerException naming it, not later on first use.
        if (runtime == null) {
            Intrinsics.throwNpe("runtime");
            throw null;
        }
        this.runtime = runtime;
    }

    /**
     * Handles the event.
     */
    public final void onInputEvent(InputEvent event) {
        if (event == null) return;
        if (!enabled) return;
        long timestamp = event.getEventTime();
        // Example: with lastEventTime 5000, an event at 6500 is dropped, and one at 7000 is logged
        // and becomes the new reference.
        long duration = timestamp - lastEventTime;
        if (duration >= intervalMillis) {
            ready = true;
            lastEventTime = timestamp;
            runtime.logNow(0, timestamp);
        }
    }
}
