/*
 * Success listener shared through INSTANCE. onSuccess casts the result to SimpleHttp.Response and
 * then does nothing else with it.
 */
package app.gaming.netstats;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoopResponseListener implements SimpleHttp.SuccessListener {
    public static final NoopResponseListener INSTANCE = new NoopResponseListener();

    private NoopResponseListener() {
    }

    @Override
    public final void onSuccess(final Object o) {
        SimpleHttp.Response response = (SimpleHttp.Response) o;
    }
}
