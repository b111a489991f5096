/*
 * Shared SimpleHttp failure listener whose onFail ignores the code and message; the private
 * constructor leaves INSTANCE as the only instance.
 */
package app.gaming.netstats;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoOpHttpCallback implements SimpleHttp.FailListener {
    public static final NoOpHttpCallback INSTANCE;

    @Override
    public final void onFail(int code, String message) {
    }

    private NoOpHttpCallback() {
    }

    static {
        NoOpHttpCallback instance = new NoOpHttpCallback();
        INSTANCE = instance;
    }
}
