/*
 * Shared SimpleHttp failure listener that does nothing but pass the error code and message on to
 * Logger.logError.
 */
package app.callback;

import app.log.Logger;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class LogErrorCallback implements SimpleHttp.FailListener {
    public static final LogErrorCallback INSTANCE = new LogErrorCallback();

    @Override
    public final void onFail(int code, String error) {
        Logger.logError(code, error);
    }
}
