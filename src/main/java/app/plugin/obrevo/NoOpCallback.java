/*
 * Provides one shared SimpleHttp failure listener that ignores every failure code and message.
 */
package app.plugin.obrevo;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoOpCallback implements SimpleHttp.FailListener {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    @Override
    public final void onFail(int code, String message) {
    }
}
