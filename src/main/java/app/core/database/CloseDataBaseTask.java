package app.core.database;

import com.netease.android.cloudgame.db.AbstractDataBase;

import app.log.Logger;

/**
 * Posted to the main thread when a database is closed at logout; records the close there, after
 * the tasks already queued for the main thread.
 */
public final class CloseDataBaseTask implements Runnable {
    public final AbstractDataBase database;

    public CloseDataBaseTask(AbstractDataBase database) {
        this.database = database;
    }

    @Override
    public void run() {
        Logger.info("CacheDataBase", "closed " + database.path + ", open: " + database.isOpen());
    }
}
