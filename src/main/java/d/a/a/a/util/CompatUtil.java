package d.a.a.a.util;

import app.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Work-arounds for old system versions, applied once in the main process.
 */
public final class CompatUtil {
    private static final String TAG = "CompatUtil";

    private CompatUtil() {
    }

    /**
     * Below API 26 the finalizer watchdog kills the process with a TimeoutException when a
     * finalizer runs long (e.g. while the device sleeps); the watchdog daemon is stopped.
     */
    public static void apply() {
        try {
            Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field instance = clazz.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Object watchdog = instance.get(null);
            Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(watchdog);
        } catch (Throwable e) {
            Logger.warn(TAG, "stop finalizer watchdog fail, " + e);
        }
    }
}
