/*
 * A shared success listener that casts the reply to SimpleHttp.Response and ignores it, for
 * requests whose reply content is not needed.
 */
package app.gaming.keymapping;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class DiscardResponseCallback implements SimpleHttp.SuccessListener {
    public static final DiscardResponseCallback INSTANCE = new DiscardResponseCallback();

    private DiscardResponseCallback() {
    }

    @Override
    public final void onSuccess(Object obj) {
        SimpleHttp.Response it = (SimpleHttp.Response) obj;
    }
}
