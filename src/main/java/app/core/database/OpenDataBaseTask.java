package app.core.database;

import com.netease.android.cloudgame.db.AbstractDataBase;

/**
 * Opens a database off the main thread; the database tells its listeners once it is open.
 */
public final class OpenDataBaseTask implements Runnable {
    public final AbstractDataBase database;

    public OpenDataBaseTask(AbstractDataBase database) {
        this.database = database;
    }

    @Override
    public void run() {
        database.open();
    }
}
