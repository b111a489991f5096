/*
 * Success listener shared through INSTANCE that casts the result to SimpleHttp.Response and
 * ignores it; reportDeviceInfo uses it.
 */
package app.gaming.netstats;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoopResponseListenerTwo implements SimpleHttp.SuccessListener {
    public static final NoopResponseListenerTwo INSTANCE = new NoopResponseListenerTwo();

    private NoopResponseListenerTwo() {
    }

    @Override
    public final void onSuccess(Object response) {
        SimpleHttp.Response response2 = (SimpleHttp.Response) response;
    }
}
