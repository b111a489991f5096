/*
 * Binds the game-config DAO to a Room database. It prepares an insert-or-replace adapter and a
 * shared UPDATE statement, which the base class's updateOrInsert uses through these fields. The
 * override wraps that whole method in one more transaction.
 */
package d.a.a.a.a.gameconfig.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import cloudgame.client.app.core.database.entity.GameConfigEntity;

public final class GameConfigDaoImpl extends GameConfigDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<GameConfigEntity> __insertionAdapterOfGameConfigEntity;
    public final SharedSQLiteStatement __preparedStmtOfUpdate;

    public GameConfigDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // Inserts use INSERT OR REPLACE, so a row with the same game code is replaced instead of
        // causing a conflict.
        this.__insertionAdapterOfGameConfigEntity = new EntityInsertionAdapter<GameConfigEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_game_config` (`game_code`,`confirm_detail`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, GameConfigEntity gameConfigEntity) {
                String str = gameConfigEntity.gameCode;
                if (str == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, str);
                }
                String str2 = gameConfigEntity.confirmDetail;
                if (str2 == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, str2);
                }
            }
        };
        // A SharedSQLiteStatement reuses one compiled statement when it is free, which is why
        // callers must release what they acquire.
        this.__preparedStmtOfUpdate = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE  table_game_config SET confirm_detail = ? WHERE game_code = ?";
            }
        };
        // The delete statement is created but not kept.
        new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM table_game_config WHERE game_code = ?";
            }
        };
    }

    @Override
    public void updateOrInsert(String str, String str2) {
        // The base method's own transactions nest inside this one, so the update and any insert
        // are committed or rolled back together.
        this.__db.beginTransaction();
        try {
            super.updateOrInsert(str, str2);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
