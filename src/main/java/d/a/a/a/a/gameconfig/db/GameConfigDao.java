/*
 * Stores a confirm-detail string for each game code with update-then-insert logic. The base class
 * does its work through the fields of GameConfigDaoImpl, so it only works when the runtime object
 * is that class. A row is updated first, and only when no row matched is a new one inserted.
 */
package d.a.a.a.a.gameconfig.db;

import androidx.room.Dao;
import androidx.room.Transaction;
import androidx.sqlite.db.SupportSQLiteStatement;

import cloudgame.client.app.core.database.entity.GameConfigEntity;

import kotlin.jvm.internal.Intrinsics;

@Dao
public abstract class GameConfigDao {

    /**
     * Updates the confirm detail of the game code and inserts a new row when nothing was updated.
     */
    @Transaction
    public void updateOrInsert(String str, String str2) {
        Intrinsics.checkParameterIsNotNull(str, "gameCode");
        // The cast fails with ClassCastException for any other subclass.
        GameConfigDaoImpl daoImpl = (GameConfigDaoImpl) this;
        daoImpl.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = daoImpl.__preparedStmtOfUpdate.acquire();
        // A null detail is bound as SQL NULL, so a stored detail can be cleared.
        if (str2 == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str2);
        }
        // Positions follow the UPDATE text: 1 is confirm_detail and 2 is game_code.
        statement.bindString(2, str);
        daoImpl.__db.beginTransaction();
        int updatedRows;
        try {
            updatedRows = statement.executeUpdateDelete();
            daoImpl.__db.setTransactionSuccessful();
        } finally {
            // The shared statement is returned to its pool even when execution throws.
            daoImpl.__db.endTransaction();
            daoImpl.__preparedStmtOfUpdate.release(statement);
        }
        // Zero updated rows means the game code has no row yet, e.g. on the first save for a code.
        if (updatedRows <= 0) {
            GameConfigEntity gameConfigEntity = new GameConfigEntity(str, str2);
            daoImpl.__db.assertNotSuspendingTransaction();
            daoImpl.__db.beginTransaction();
            try {
                daoImpl.__insertionAdapterOfGameConfigEntity.insert(gameConfigEntity);
                daoImpl.__db.setTransactionSuccessful();
            } finally {
                daoImpl.__db.endTransaction();
            }
        }
    }
}
