/*
 * Shared, stateless failure listener that logs each HTTP error code and message under a fixed tag
 * and request label through Logger.logHttpError.
 */
package app.mini.ui;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

public final class AnnouncementErrorLogger implements SimpleHttp.FailListener {
    public static final AnnouncementErrorLogger instance = new AnnouncementErrorLogger();

    @Override
    public final void onFail(int code, String message) {
        Logger.logHttpError("UserInfoView", "getMicroAnnouncements", code, message);
    }
}
