/*
 * Builds the database's open helper, whose delegate creates the single table plus Room's
 * bookkeeping table on first creation, and hands out one lazily made DAO per database instance.
 * The invalidation tracker watches the same table, and clearAllTables empties it without dropping
 * it.
 */
package cloudgame.client.app.core.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import d.a.a.a.a.gameconfig.db.GameConfigDao;
import d.a.a.a.a.gameconfig.db.GameConfigDaoImpl;

/**
 * What Room's annotation processor makes of GameConfigDatabase (no processor runs in this build):
 * it creates table_game_config and hands out the store's DAO.
 */
public final class GameConfigDatabase_Impl extends GameConfigDatabase {
    /**
     * Written into room_master_table and passed to RoomOpenHelper as both the identity and the
     * legacy hash, so an existing file is accepted only when its stored hash equals this string;
     * change it along with any change to the table.
     */
    private static final String HASH = "table_game_config:game_code,confirm_detail";
    private volatile GameConfigDao dao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate's version 1 has to match the version in the @Database annotation on
        // GameConfigDatabase.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `table_game_config` (`game_code` TEXT NOT NULL, "
                        + "`confirm_detail` TEXT, PRIMARY KEY(`game_code`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[] {HASH});
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the data table is dropped; room_master_table stays.
                db.execSQL("DROP TABLE IF EXISTS `table_game_config`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Storing the opened database and starting the tracker here lets observers of
                // table_game_config hear about writes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, HASH, HASH);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "table_game_config");
    }

    @Override
    public void clearAllTables() {
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `table_game_config`");
    }

    @Override
    public GameConfigDao getDao() {
        // Double-checked locking on the volatile field: the unlocked read keeps later calls cheap,
        // and the second check inside the lock stops two threads from each building a DAO.
        if (dao == null) {
            synchronized (this) {
                if (dao == null) {
                    dao = new GameConfigDaoImpl(this);
                }
            }
        }
        return dao;
    }
}
