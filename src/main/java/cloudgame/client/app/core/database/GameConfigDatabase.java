package cloudgame.client.app.core.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import cloudgame.client.app.core.database.entity.GameConfigEntity;
import d.a.a.a.a.gameconfig.db.GameConfigDaoProvider;

/** The Room database of the per-game confirm store; Room builds it as GameConfigDatabase_Impl. */
@Database(entities = {GameConfigEntity.class}, version = 1, exportSchema = false)
public abstract class GameConfigDatabase extends RoomDatabase implements GameConfigDaoProvider {
}
