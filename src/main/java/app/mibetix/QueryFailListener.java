/*
 * A SimpleHttp failure listener that passes the code and message to StringUtils2.logConcat, then
 * runs the optional callback when one was given.
 */
package app.mibetix;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.util.StringUtils2;

public final class QueryFailListener implements SimpleHttp.FailListener {
    public final Runnable onFailCallback;

    public QueryFailListener(Runnable onFailCallback) {
        this.onFailCallback = onFailCallback;
    }

    @Override
    public final void onFail(int code, String msg) {
        StringUtils2.logConcat("query fail,code ", code, ", errMsg ", msg, "MiniV1Config");
        Runnable runnable = onFailCallback;
        if (runnable != null) {
            runnable.run();
        }
    }
}
