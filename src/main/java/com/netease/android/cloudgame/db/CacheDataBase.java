package com.netease.android.cloudgame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import app.log.Logger;
import app.plugin.ServiceLocator;
import ui.contract.SocketContract;

/**
 * The signed-in user's cache database, databases/&lt;userId&gt;/cache.db. Its account table holds
 * the account key-value pairs ({@link #getDao()}). At most one is current ({@link #instance}); it
 * is created at login and closed at logout.
 */
public final class CacheDataBase extends AbstractDataBase {
    public static final int VERSION = 1;
    public static final String ACCOUNT_TABLE = "account_kv";

    /** The current user's database, or null before the first login. */
    public static volatile CacheDataBase instance;

    public final String userId;
    /** The cache tables the creator asked for. */
    public final Object[] tables;

    private final AccountDao dao = new AccountDao(this);

    private CacheDataBase(Context context, String userId, Object[] tables) {
        super(context, new File(context.getDatabasePath(userId), "cache.db").getAbsolutePath(), VERSION);
        this.userId = userId;
        this.tables = tables;
    }

    public static CacheDataBase create(Context context, String userId, Object[] tables) {
        return new CacheDataBase(context, userId, tables);
    }

    @Override
    protected void createTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + ACCOUNT_TABLE
                + " (`key` TEXT PRIMARY KEY NOT NULL, `value` TEXT)");
    }

    @Override
    protected Set<String> upgradeTables(SQLiteDatabase database, int oldVersion, int newVersion) {
        createTables(database);
        return Collections.singleton(ACCOUNT_TABLE);
    }

    public AccountDao getDao() {
        return dao;
    }

    /** Connects the push socket of the user whose database opened, unless it is connected. */
    public void startPush() {
        SocketContract push = ServiceLocator.getNamed("push", SocketContract.class);
        if (!push.isConnected()) {
            Logger.info(tag, "start push for " + userId);
            push.connect();
        }
    }
}
