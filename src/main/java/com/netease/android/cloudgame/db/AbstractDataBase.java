package com.netease.android.cloudgame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import app.database.ListenerRegistry;
import app.log.Logger;

/**
 * A SQLite database file with a fixed set of tables. {@link #isOpen()} is true from creation until
 * {@link #close()} (or until a caller marks it closed); {@link #open()} opens the file, creating
 * or upgrading the tables, and tells the {@link ListenerRegistry}.
 */
public abstract class AbstractDataBase {
    public final String tag = "AbstractDataBase";
    public final String path;
    public final int version;
    private volatile boolean open = true;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;
    /** Set while opening: the file was new, and the tables an upgrade changed. */
    private boolean created;
    private final Set<String> upgraded = new LinkedHashSet<>();

    protected AbstractDataBase(Context context, String path, int version) {
        this.path = path;
        this.version = version;
        helper = new SQLiteOpenHelper(context, path, null, version) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                createTables(database);
                created = true;
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                upgraded.addAll(upgradeTables(database, oldVersion, newVersion));
            }
        };
    }

    /** Creates the tables of a new database file. */
    protected abstract void createTables(SQLiteDatabase database);

    /** Brings the tables of an older file up to date; returns the names of the tables changed. */
    protected abstract Set<String> upgradeTables(SQLiteDatabase database, int oldVersion, int newVersion);

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /** Opens the file; runs on a worker thread. */
    public void open() {
        boolean isNew;
        Set<String> changed;
        synchronized (this) {
            if (db == null) {
                File dir = new File(path).getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                db = helper.getWritableDatabase();
            }
            isNew = created;
            created = false;
            changed = new LinkedHashSet<>(upgraded);
            upgraded.clear();
        }
        Logger.info(tag, "open " + path + ", version " + version);
        if (isNew) {
            ListenerRegistry.INSTANCE.dispatchCreate(this);
        }
        if (!changed.isEmpty()) {
            ListenerRegistry.INSTANCE.dispatchUpgrade(this, changed);
        }
        ListenerRegistry.INSTANCE.dispatchOpen(this);
    }

    /** The open SQLite database, or null before {@link #open()} or after {@link #close()}. */
    public synchronized SQLiteDatabase getDatabase() {
        return db;
    }

    public void close() {
        open = false;
        boolean wasOpen;
        synchronized (this) {
            wasOpen = db != null;
            helper.close();
            db = null;
        }
        Logger.info(tag, "close " + path);
        if (wasOpen) {
            ListenerRegistry.INSTANCE.dispatchClose(this);
        }
    }
}
