package app.lib.core.common.util;

import java.util.ArrayList;

/**
 * A result that comes later: resolved with a value or rejected with a reason, once. Steps added
 * with {@link #then} run on the resolved value; a step that returns another Deferred makes the
 * next step wait for it. A rejection skips the steps and reaches the {@link #fail} handlers of
 * this and every later Deferred in the chain. Handlers run on the thread that settles.
 */
public class Deferred {

    /** A step or failure handler; what it returns is the next value (or a Deferred to wait for). */
    public interface Handler {
        Object onCallback(Object value);
    }

    private static final int PENDING = 0;
    private static final int RESOLVED = 1;
    private static final int REJECTED = 2;

    private int state = PENDING;
    private Object value;
    private final ArrayList<Handler> doneHandlers = new ArrayList<>();
    private final ArrayList<Handler> failHandlers = new ArrayList<>();

    public void resolve(Object result) {
        settle(RESOLVED, result);
    }

    public void reject(Object reason) {
        settle(REJECTED, reason);
    }

    /** A Deferred that settles as the step's outcome once this one resolves. */
    public Deferred then(final Handler step) {
        final Deferred next = new Deferred();
        onDone(result -> {
            Object out;
            try {
                out = step.onCallback(result);
            } catch (RuntimeException e) {
                next.reject(e);
                return null;
            }
            if (out instanceof Deferred) {
                Deferred inner = (Deferred) out;
                inner.onDone(value -> {
                    next.resolve(value);
                    return null;
                });
                inner.fail(reason -> {
                    next.reject(reason);
                    return null;
                });
            } else {
                next.resolve(out);
            }
            return null;
        });
        fail(reason -> {
            next.reject(reason);
            return null;
        });
        return next;
    }

    /** Runs handler with the reason if this is rejected; returns this. */
    public Deferred fail(Handler handler) {
        Object reason;
        synchronized (this) {
            if (state == PENDING) {
                failHandlers.add(handler);
                return this;
            }
            if (state != REJECTED) {
                return this;
            }
            reason = value;
        }
        handler.onCallback(reason);
        return this;
    }

    private void onDone(Handler handler) {
        Object result;
        synchronized (this) {
            if (state == PENDING) {
                doneHandlers.add(handler);
                return;
            }
            if (state != RESOLVED) {
                return;
            }
            result = value;
        }
        handler.onCallback(result);
    }

    private void settle(int newState, Object result) {
        ArrayList<Handler> handlers;
        synchronized (this) {
            if (state != PENDING) {
                return;
            }
            state = newState;
            value = result;
            handlers = new ArrayList<>(newState == RESOLVED ? doneHandlers : failHandlers);
            doneHandlers.clear();
            failHandlers.clear();
        }
        for (Handler handler : handlers) {
            handler.onCallback(result);
        }
    }
}
