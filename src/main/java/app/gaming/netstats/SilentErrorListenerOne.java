/*
 * Fail listener, shared through its single INSTANCE, that ignores the code and message of a failed
 * request.
 */
package app.gaming.netstats;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class SilentErrorListenerOne implements SimpleHttp.FailListener {
    public static final SilentErrorListenerOne INSTANCE = new SilentErrorListenerOne();

    private SilentErrorListenerOne() {
    }

    @Override
    public final void onFail(final int code, final String message) {
    }
}
