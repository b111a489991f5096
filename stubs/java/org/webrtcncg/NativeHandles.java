// Part of the stand-in for the WebRTC fork (org.webrtcncg), which is not served: the handles the
// fork's native layer would hand out are plain numbers mapped to Java objects here.
package org.webrtcncg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class NativeHandles {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();

    private NativeHandles() {
    }

    static long put(Object object) {
        long handle = NEXT.getAndIncrement();
        OBJECTS.put(handle, object);
        return handle;
    }

    /** A handle for an object made later. */
    static long newHandle() {
        return NEXT.getAndIncrement();
    }

    /** Points an existing handle at the Java object made for it. */
    static void bind(long handle, Object object) {
        OBJECTS.put(handle, object);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        return (T) OBJECTS.get(handle);
    }

    static void free(long handle) {
        OBJECTS.remove(handle);
    }
}
