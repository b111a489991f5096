/*
 * Checks that GameConfigDao.updateOrInsert keeps one row per game code. A repeated code replaces
 * the stored confirm detail, and a null detail is stored as given. The Room database is built on a
 * named file with main-thread queries allowed, because the DAO runs directly on the test thread.
 * The table is then read back with raw SQL.
 */
package d.a.a.a.a.gameconfig.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudgame.client.app.core.database.GameConfigDatabase;

/** Per-game confirm store: its own entry, the DAO of the Room database; upsert by game code. */
@RunWith(RobolectricTestRunner.class)
public class GameConfigDaoTest {

    @Test
    public void updateOrInsertKeepsOneRowPerGameCode() {
        GameConfigDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), GameConfigDatabase.class,
                "game_config.db").allowMainThreadQueries().build();
        GameConfigDao dao = db.getDao();

        dao.updateOrInsert("g1", "first");
        dao.updateOrInsert("g2", null);
        dao.updateOrInsert("g1", "second");

        // Ordering by game_code puts g1 first and g2 second, so positions can be checked. Two rows
        // after three calls prove the second g1 call updated its row instead of adding one.
        try (Cursor c = db.query("SELECT game_code, confirm_detail FROM table_game_config ORDER BY game_code", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("second", c.getString(1));
            c.moveToNext();
            assertEquals("g2", c.getString(0));
            assertNull(c.getString(1));
        }
        db.close();
    }
}
