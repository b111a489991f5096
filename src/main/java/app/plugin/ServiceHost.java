/*
 * Base for plugins that keep a map of services keyed by class name; subclasses supply start and
 * register their services through registerService.
 */
package app.plugin;

import java.util.HashMap;

import app.log.Logger;

public abstract class ServiceHost {
    public interface Registered {
        void onRegistered();
    }

    public final String tag = "IPlugin";
    public final HashMap<String, Registered> services = new HashMap<>();

    public abstract void start();

    public final <T extends Registered> void registerService(
            Class<T> serviceClass, T service) {
        synchronized (services) {
            // The first registration for a class name wins. Later calls are only logged, and
            // onRegistered runs once, inside the lock on the map.
            if (!services.containsKey(serviceClass.getName())) {
                Logger.info(tag, "register service " + serviceClass.getName()
                        + ", @" + service.hashCode());
                services.put(serviceClass.getName(), service);
                service.onRegistered();
            } else {
                Logger.debug(tag, serviceClass.getName() + " already registered, skipping");
            }
        }
    }
}
