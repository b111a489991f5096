/*
 * Holds a process-wide list of database listeners and fans each database event out to them.
 * register and unregister change the list under its own lock. Each dispatch method copies the list
 * under that lock and then calls the listeners without holding it.
 */
package app.database;

import com.netease.android.cloudgame.db.AbstractDataBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The listeners of database events. Dispatch iterates a copy, so a listener may register or
 * unregister while being told.
 */
public final class ListenerRegistry {
    public static final ListenerRegistry INSTANCE = new ListenerRegistry();

    private final List<DatabaseListener> listeners = new ArrayList<>();

    private ListenerRegistry() {
    }

    public void register(DatabaseListener listener) {
        synchronized (listeners) {
            // Registering an already present listener, by equals, does nothing, so it is told each
            // event only once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregister(DatabaseListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The lock covers only the copy, so listener code runs unlocked. A listener removed during a
     * dispatch still hears that event.
     */
    private List<DatabaseListener> copy() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    public void dispatchCreate(AbstractDataBase database) {
        for (DatabaseListener listener : copy()) {
            listener.onDataBaseCreate(database);
        }
    }

    public void dispatchOpen(AbstractDataBase database) {
        for (DatabaseListener listener : copy()) {
            listener.onDataBaseOpen(database);
        }
    }

    public void dispatchUpgrade(AbstractDataBase database, Set<String> tables) {
        for (DatabaseListener listener : copy()) {
            listener.onDataBaseUpgrade(database, tables);
        }
    }

    public void dispatchClose(AbstractDataBase database) {
        for (DatabaseListener listener : copy()) {
            listener.onDataBaseClose(database);
        }
    }
}
