/*
 * Reads check the cache first and fall back to the dao, caching either the result or nullMarker,
 * so a known miss skips later queries. Writes go to the cache and then to the dao, either on the
 * caller's thread or on TaskExecutor.executor. Every write is refused until onError sets loggedIn,
 * and onConnected clears both that flag and the cache.
 */
package app.account;

import com.netease.android.cloudgame.db.AbstractDataBase;
import com.netease.android.cloudgame.db.AccountDao;
import com.netease.android.cloudgame.db.CacheDataBase;

import app.database.DatabaseListener;
import app.database.entity.CacheEntry;
import app.log.Logger;
import app.plugin.ServiceLocator;
import ui.contract.AccountContract;
import ui.contract.ConnectionListener;
import app.plugin.ServiceHost;
import app.task.TaskExecutor;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import gaming.util.GamingUtil;

/**
 * Account key-value store with a ConcurrentHashMap in front of an AccountDao. The dao is attached
 * when a CacheDataBase opens and cleared when it closes.
 */
public final class AccountKvStore implements ServiceHost.Registered, DatabaseListener,
        ConnectionListener {
    public final String tag = "AccountKVService";
    public final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();
    // Stored in the cache for keys known to have no value
    public final Object nullMarker = new Object();
    /**
     * Only onError sets this and only onConnected clears it; putValue drops every write while it
     * is false.
     */
    public volatile boolean loggedIn = false;
    /**
     * Volatile because database callbacks set it while task threads read it; each method copies it
     * to a local before checking and using it.
     */
    public volatile AccountDao dao;

    @Override
    public void onRegistered() {
        GamingUtil.setFlagWithDefaults(ServiceLocator.get(AccountContract.class), this, false, 2, null);
    }

    @Override
    public void onConnected() {
        loggedIn = false;
        // Drops the values cached for the previous session, so later reads go back to the dao.
        cache.clear();
    }

    @Override
    public void onError(String userId) {
        loggedIn = true;
    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onDataBaseUpgrade(AbstractDataBase database,
                                  Set<String> tables) {

    }

    @Override
    public void onDataBaseOpen(AbstractDataBase database) {
        Logger.info(tag, "onDataBaseOpen cache " + database.isOpen());
        if (!"cache".equals("cache")) {
            return;
        }
        if (database instanceof CacheDataBase) {
            dao = ((CacheDataBase) database).getDao();
        }
    }

    @Override
    public void onDataBaseClose(AbstractDataBase database) {
        Logger.info(tag, "onDataBaseClose cache " + database.isOpen());
        if (!(database instanceof CacheDataBase)) {
            return;
        }
        dao = null;
    }

    public final String getValue(String key) {
        Object value = cache.get(key);
        if (value != null) {
            // A nullMarker hit returns null without a query.
            return value == nullMarker ? null : (String) value;
        }

        AccountDao ref = this.dao;
        CacheEntry entry = null;
        if (ref != null) {
            entry = ref.query(key);
        }
        String valueStr = entry == null ? null : entry.value;
        if (ref != null) {
            // putIfAbsent keeps any value a concurrent putValue cached in the meantime. If the dao
            // had nothing but another thread cached "x", the cache keeps "x" while this call still
            // returns null. With no dao attached nothing is cached, so a later read retries the
            // query.
            Object previous = cache.putIfAbsent(key, valueStr != null ? valueStr : nullMarker);
            if (valueStr == null || previous != null) {
                // Logs only misses and lost races, and prints real values as ***.
                Logger.info(tag, key + " put value:" + (valueStr != null ? "***" : null)
                        + ", previous value:" + (previous != null ? "***" : null));
            }
        }
        return valueStr;
    }

    /**
     * Updates the row if one exists, else inserts a new CacheEntry. The dao field is re-read
     * before each write, so a close between the query and the write skips the write. With no dao,
     * the value exists only in the cache.
     */
    public final void persist(String key, String value) {
        AccountDao ref = this.dao;
        CacheEntry entry = null;
        if (ref != null) {
            entry = ref.query(key);
        }
        if (entry != null) {
            AccountDao current = this.dao;
            if (current != null) {
                current.update(key, value);
            }
        } else {
            AccountDao current = this.dao;
            if (current != null) {
                current.insert(new CacheEntry(key, value));
            }
        }
    }

    public final void putValue(String key, String value, boolean sync) {
        if (!loggedIn) {
            Logger.warn(tag, "acc not login");
            return;
        }
        AccountDao ref = this.dao;
        if (ref == null) {
            Logger.error(tag, "kv dao is null");
        }
        // Caching before persisting lets getValue return the new value before the asynchronous
        // write has run.
        cache.put(key, value);
        if (sync) {
            persist(key, value);
        } else {
            TaskExecutor.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    persist(key, value);
                }
            }, null);
        }
    }

    public final void put(String key, String value) {
        putValue(key, value, true);
    }
}
