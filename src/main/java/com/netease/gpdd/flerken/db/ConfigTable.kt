package com.netease.gpdd.flerken.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/** The "config" table: the store's own settings by key. */
object ConfigTable {
    /** The id of this installation, or null before one is kept. */
    var installId: String?
        get() = DBHelper.database()?.query("config", arrayOf("value"), "key = ?", arrayOf("install_id"), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
        set(value) {
            DBHelper.database()?.insertWithOnConflict("config", null,
                ContentValues().apply { put("key", "install_id"); put("value", value) }, SQLiteDatabase.CONFLICT_REPLACE)
        }
}
