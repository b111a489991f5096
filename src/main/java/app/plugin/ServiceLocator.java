package app.plugin;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the app's plugins. Each plugin is registered under a name with its class and is
 * created on first use; a plugin that is a {@link ServiceHost} is started right after creation.
 * Lookups go by class (the first registered plugin whose class fits, then the services the hosts
 * registered) or by name (a service the named host registered for the class, else the plugin
 * itself).
 */
public final class ServiceLocator {
    private static final String TAG = "ServiceLocator";

    public static final ServiceLocator INSTANCE = new ServiceLocator();
    public static final ServiceLocator instance = INSTANCE;

    /** Registration order is kept, so a class lookup finds the earliest fitting plugin. */
    private static final LinkedHashMap<String, Class<?>> classes = new LinkedHashMap<>();
    private static final HashMap<String, Object> plugins = new HashMap<>();
    private static final Object lock = new Object();

    private ServiceLocator() {
    }

    /**
     * Registers the plugin class under name; it is not created until first asked for. Registering
     * a name again replaces the class for later creation.
     */
    public static void register(String name, Class<?> clazz) {
        synchronized (lock) {
            classes.put(name, clazz);
        }
        Log.i(TAG, "register " + name + ": " + clazz.getName());
    }

    /** The first registered plugin, or service of a started host, that is a clazz. */
    public static <T> T get(Class<T> clazz) {
        ArrayList<Object> all = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<String, Class<?>> entry : classes.entrySet()) {
                if (clazz.isAssignableFrom(entry.getValue())) {
                    return clazz.cast(plugin(entry.getKey()));
                }
            }
            // Copied because creating a plugin may register more plugins.
            for (String name : new ArrayList<>(classes.keySet())) {
                all.add(plugin(name));
            }
        }
        // Hosts register their services in start(), so every plugin is created before looking.
        for (Object plugin : all) {
            Object service = hostService(plugin, clazz);
            if (service != null) {
                return clazz.cast(service);
            }
        }
        throw new IllegalStateException("no service for " + clazz.getName());
    }

    public static <T> T getService(Class<T> clazz) {
        return get(clazz);
    }

    public static <T> T locate(Class<T> clazz) {
        return get(clazz);
    }

    /**
     * The service the plugin registered under name holds for clazz, or the plugin itself when it
     * is a clazz.
     */
    public static <T> T getNamed(String name, Class<T> clazz) {
        Object plugin;
        synchronized (lock) {
            plugin = plugin(name);
        }
        if (plugin == null) {
            throw new IllegalStateException("no plugin registered as " + name);
        }
        Object service = hostService(plugin, clazz);
        if (service != null) {
            return clazz.cast(service);
        }
        if (clazz.isInstance(plugin)) {
            return clazz.cast(plugin);
        }
        throw new IllegalStateException("plugin " + name + " has no " + clazz.getName());
    }

    public static <T> T getService(String name, Class<T> clazz) {
        return getNamed(name, clazz);
    }

    public static <T> T getNamedService(String name, Class<T> clazz) {
        return getNamed(name, clazz);
    }

    public static <T> T getModuleService(String name, Class<T> clazz) {
        return getNamed(name, clazz);
    }

    public static <T> T getPluginService(String name, Class<T> clazz) {
        return getNamed(name, clazz);
    }

    public static <T> T getByTag(String name, Class<T> clazz) {
        return getNamed(name, clazz);
    }

    /**
     * The plugin registered under name, created and (for a ServiceHost) started on first call;
     * null when nothing is registered. Callers hold the lock. The instance is stored before start()
     * runs, so a plugin that looks itself up while starting gets the same instance.
     */
    private static Object plugin(String name) {
        Object plugin = plugins.get(name);
        if (plugin != null) {
            return plugin;
        }
        Class<?> clazz = classes.get(name);
        if (clazz == null) {
            return null;
        }
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            plugin = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plugin " + name + ": " + clazz.getName(), e);
        }
        plugins.put(name, plugin);
        Log.i(TAG, "created " + name + ": " + clazz.getName());
        if (plugin instanceof ServiceHost) {
            ((ServiceHost) plugin).start();
        }
        return plugin;
    }

    /** The service a host registered for clazz (keyed by class name), or null. */
    private static Object hostService(Object plugin, Class<?> clazz) {
        if (!(plugin instanceof ServiceHost)) {
            return null;
        }
        ServiceHost host = (ServiceHost) plugin;
        synchronized (host.services) {
            return host.services.get(clazz.getName());
        }
    }
}
