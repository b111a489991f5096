/*
 * A registered DatabaseListener whose only action is in onDataBaseOpen. The log line records
 * isOpen for every database passed in, before the type check.
 */
package app.account;

import com.netease.android.cloudgame.db.AbstractDataBase;
import com.netease.android.cloudgame.db.CacheDataBase;

import app.database.DatabaseListener;
import app.log.Logger;
import app.plugin.ServiceHost;

import java.util.Set;

/**
 * Starts push when a CacheDataBase opens. Other database types are ignored, and close and
 * upgrade do nothing.
 */
public final class PushNotifyListener implements ServiceHost.Registered, DatabaseListener {
    public final String tag = "PushNotifyService";

    @Override
    public void onRegistered() {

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
        if (database instanceof CacheDataBase){
            CacheDataBase ref = (CacheDataBase) database;
            // Called on every open event received for a CacheDataBase; nothing here tracks whether
            // push was already started.
            ref.startPush();
        }
    }

    @Override
    public void onDataBaseClose(AbstractDataBase database) {

    }
}
