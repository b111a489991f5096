/*
 * Fail listener, shared through its single INSTANCE, that ignores both the failure code and the
 * message.
 */
package app.gaming.netstats;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class SilentErrorListenerTwo implements SimpleHttp.FailListener {
    public static final SilentErrorListenerTwo INSTANCE = new SilentErrorListenerTwo();

    private SilentErrorListenerTwo() {
    }

    @Override
    public final void onFail(int code, String message) {
    }
}
