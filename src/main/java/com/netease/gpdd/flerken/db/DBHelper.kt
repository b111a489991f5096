package com.netease.gpdd.flerken.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import app.tracking.util.AppContext

/** The analytics store's SQLite database: the "events" and "config" tables. */
object DBHelper {
    /** File name of the database; null means "flerken.db". Read when the database is first opened. */
    @JvmField
    var databaseName: String? = null
    private var helper: SQLiteOpenHelper? = null

    /** The open database, or null when it cannot be opened. */
    @Synchronized
    fun database(): SQLiteDatabase? = try {
        (helper ?: open().also { helper = it }).writableDatabase
    } catch (e: SQLiteException) {
        e.printStackTrace()
        null
    }

    private fun open() = object : SQLiteOpenHelper(AppContext.app, databaseName ?: "flerken.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, api TEXT, auth TEXT, " +
                "token TEXT, project TEXT, project_secret TEXT, name TEXT, params TEXT)")
            db.execSQL("CREATE TABLE config (key TEXT PRIMARY KEY, value TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
