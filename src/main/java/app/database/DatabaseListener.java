package app.database;

import com.netease.android.cloudgame.db.AbstractDataBase;

import java.util.Set;

/**
 * Told by {@link ListenerRegistry} when a database is created, opened, upgraded or closed.
 */
public interface DatabaseListener {
    /** The database file was created, before it is reported open. */
    default void onDataBaseCreate(AbstractDataBase database) {
    }

    void onDataBaseOpen(AbstractDataBase database);

    default void onDataBaseClose(AbstractDataBase database) {
    }

    /** The database was opened at a newer version; tables names the tables (re)created. */
    default void onDataBaseUpgrade(AbstractDataBase database, Set<String> tables) {
    }
}
