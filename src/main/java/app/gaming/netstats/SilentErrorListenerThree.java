/*
 * Fail listener shared through INSTANCE that ignores every failure; reportDeviceInfo uses it, so
 * failed device reports are dropped.
 */
package app.gaming.netstats;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class SilentErrorListenerThree implements SimpleHttp.FailListener
{
    public static final SilentErrorListenerThree INSTANCE = new SilentErrorListenerThree();

    private SilentErrorListenerThree() {
    }

    @Override
    public final void onFail(final int code, final String message) {
    }
}
