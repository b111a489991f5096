/*
 * Reads, updates and inserts rows of the account key-value table through whatever SQLite database
 * the owning cache database currently holds. Each call checks that database for null, so a closed
 * database gives no result and no write.
 */
package com.netease.android.cloudgame.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.entity.CacheEntry;

/**
 * Reads and writes the account key-value table of a {@link CacheDataBase}. Every call does nothing
 * (or finds nothing) while the database is not open.
 */
public final class AccountDao {
    private final CacheDataBase dataBase;

    AccountDao(CacheDataBase dataBase) {
        this.dataBase = dataBase;
    }

    public CacheEntry query(String key) {
        SQLiteDatabase db = dataBase.getDatabase();
        if (db == null) {
            return null;
        }
        // The key is bound as a query argument, and the cursor is closed by try-with-resources;
        // column 0 is the selected value.
        try (Cursor cursor = db.rawQuery("SELECT `value` FROM " + CacheDataBase.ACCOUNT_TABLE
                + " WHERE `key` = ?", new String[]{key})) {
            // Returns null when no row has the key.
            return cursor.moveToFirst() ? new CacheEntry(key, cursor.getString(0)) : null;
        }
    }

    public void update(String key, String value) {
        SQLiteDatabase db = dataBase.getDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("value", value);
        // This changes only a row that already exists; if the key is absent, nothing is written.
        db.update(CacheDataBase.ACCOUNT_TABLE, values, "`key` = ?", new String[]{key});
    }

    public void insert(CacheEntry entry) {
        SQLiteDatabase db = dataBase.getDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", entry.key);
        values.put("value", entry.value);
        // The key is the primary key, so an existing row with the same key is replaced rather than
        // duplicated.
        db.insertWithOnConflict(CacheDataBase.ACCOUNT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
