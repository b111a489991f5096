/*
 * Keeps subscribers in an identity list per bus, guarded by locking on that list, and finds
 * handler methods by reflection once per concrete class, caching them in a map shared by every bus
 * instance. post copies the list under the lock and delivers outside it, so a handler may register
 * or unregister without deadlock or concurrent modification. A subscriber added during a post
 * waits for the next one. A handler's exception leaves post at once, so later subscribers miss
 * that event.
 */
package app.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bus implementation. Subscribers are kept by identity in registration order; post hands the
 * event synchronously, on the posting thread, to each {@link Subscribe} method whose single
 * parameter type accepts it. A subscriber unregistered while a post is running gets nothing more
 * from that post.
 */
public final class EventBusImpl implements EventBus2 {
    /** The @Subscribe methods of each subscriber class, own and inherited. */
    private static final Map<Class<?>, List<Method>> METHODS = new ConcurrentHashMap<>();

    /**
     * Entries are compared with == in indexOf, so two distinct objects that are equal still
     * register separately.
     */
    private final List<Object> subscribers = new ArrayList<>();

    @Override
    public void register(Object subscriber) {
        synchronized (subscribers) {
            if (indexOf(subscriber) < 0) {
                subscribers.add(subscriber);
            }
        }
    }

    @Override
    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            int index = indexOf(subscriber);
            if (index >= 0) {
                subscribers.remove(index);
            }
        }
    }

    @Override
    public List<Object> post(Object event) {
        ArrayList<Object> receivers = new ArrayList<>();
        Object[] snapshot;
        synchronized (subscribers) {
            snapshot = subscribers.toArray();
        }
        for (Object subscriber : snapshot) {
            boolean received = false;
            for (Method method : methodsOf(subscriber.getClass())) {
                // isInstance is false for a null event, so posting null reaches no handler and
                // returns an empty list.
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                // Checked again, under the lock, before every matching method: if an earlier
                // handler in this post unregistered the subscriber, its remaining handlers are
                // skipped.
                if (!isRegistered(subscriber)) {
                    break;
                }
                invoke(method, subscriber, event);
                received = true;
            }
            // A subscriber is listed once even when several of its methods ran.
            if (received) {
                receivers.add(subscriber);
            }
        }
        return receivers;
    }

    /**
     * Walks the list without locking; callers must already hold the subscribers monitor.
     */
    private int indexOf(Object subscriber) {
        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i) == subscriber) {
                return i;
            }
        }
        return -1;
    }

    private boolean isRegistered(Object subscriber) {
        synchronized (subscribers) {
            return indexOf(subscriber) >= 0;
        }
    }

    /**
     * Unwraps the handler's own exception so a RuntimeException or Error reaches the poster
     * unchanged; a checked one is wrapped in RuntimeException.
     */
    private static void invoke(Method method, Object subscriber, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Method> methodsOf(Class<?> type) {
        List<Method> methods = METHODS.get(type);
        // Stored per concrete class, an empty list included for a class with no handlers, so later
        // posts skip the scan.
        if (methods == null) {
            methods = findMethods(type);
            METHODS.put(type, methods);
        }
        return methods;
    }

    /** Walks up from the class; an override hides the method it overrides, so each runs once. */
    private static List<Method> findMethods(Class<?> type) {
        List<Method> found = new ArrayList<>();
        Set<String> signatures = new HashSet<>();
        // Stops at the first platform or language class, so their methods are never scanned.
        for (Class<?> c = type; c != null && !isFrameworkClass(c.getName()); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(Subscribe.class)
                        || method.getParameterTypes().length != 1
                        || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                // The subclass is visited first, so its handler claims the key: when Child and
                // Parent both declare onEvent(Foo), the key onEvent(p.Foo) is taken by Child and
                // Parent's copy is dropped. Overloads with different parameter types are all kept.
                if (signatures.add(method.getName() + "(" + method.getParameterTypes()[0].getName() + ")")) {
                    // Lets private and package-private handlers be invoked.
                    method.setAccessible(true);
                    found.add(method);
                }
            }
        }
        return found;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin.");
    }
}
