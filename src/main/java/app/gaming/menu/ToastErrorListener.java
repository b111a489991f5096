/*
 * Shared singleton fail listener; it ignores the error code and shows the failure message as a
 * toast through GamingUtil.
 */
package app.gaming.menu;

import com.netease.android.cloudgame.network.SimpleHttp;

import gaming.util.GamingUtil;

public final class ToastErrorListener implements SimpleHttp.FailListener {
    public static final ToastErrorListener INSTANCE = new ToastErrorListener();

    @Override
    public final void onFail(int errorCode, String msg) {
        GamingUtil.showToastText(msg);
    }
}
