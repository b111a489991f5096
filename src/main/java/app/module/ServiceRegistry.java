/*
 * A process-wide map from class name to instance, reached through static methods on one shared
 * INSTANCE. register stores an entry or replaces an existing one. get casts the entry back to the
 * requested type, or returns null. unregister drops the entry. The backing HashMap is not
 * synchronized.
 */
package app.module;

import java.util.HashMap;

public class ServiceRegistry{

    public static ServiceRegistry INSTANCE = new ServiceRegistry();

    public HashMap<String, Object> instances;

    public ServiceRegistry(){
        instances = new HashMap<>(20);
    }

    public static boolean register(final Class clazz, final Object instance){
        // Keys come from getName, so a lookup must use the exact class that was registered; a
        // subtype or supertype misses.
        INSTANCE.instances.put(clazz.getName(),instance);
        return true;
    }

    /**
     * Get service instance.
     */
    public static <T> T get(final Class<T> clazz){
        String key=clazz.getName();
        T instance = null;
        if (INSTANCE.instances.containsKey(key)) {
            // The cast is unchecked, so a wrongly typed entry fails only where the caller assigns
            // it.
            instance = (T)INSTANCE.instances.get(key);
        }
        return instance;
    }

    public static void unregister(final Class clazz){
        String key=clazz.getName();
        if(INSTANCE.instances.size() > 0){
            if(INSTANCE.instances.containsKey(key)){
                INSTANCE.instances.remove(key);
            }
        }
    }
}
