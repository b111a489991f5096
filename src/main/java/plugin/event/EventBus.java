/*
 * Delivers events to listeners on one background HandlerThread named EventLink, started in the
 * static initializer. addListener and dispatch only post work to that thread's handler. As a
 * result, registrations and deliveries run one at a time in posting order, and the posted code
 * reads and writes the list without locks.
 */
package plugin.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class passes {@link Event} to all of the registered listeners on the "EventLink" thread.
 */
public class EventBus {
    public static HandlerThread eventThread;
    public static final Handler handler;
    public static List<EventListener2> listeners;

    static {
        eventThread = new HandlerThread("EventLink");
        listeners = new ArrayList<>();
        eventThread.start();
        handler = new Handler(eventThread.getLooper());
    }

    public static void addListener(final EventListener2 listener) {
        if (null == listener) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Registering the same listener twice is skipped through equals, so each event
                // reaches it once.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        });
    }

    public static void dispatch(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // One try wraps the whole loop, so an exception from a listener ends delivery
                    // of that event to the listeners after it.
                    for (EventListener2 listener: listeners) {
                        listener.onEvent(event);
                    }
                } catch (Exception e) {
                    Log.e("APlugin[Event]", "dispatch event error: ", e);
                }
            }
        });
    }
}
