/*
 * Failure listener that forwards the code and message unchanged to the wrapped listener. It does
 * nothing when built with null, so callers may pass no listener.
 */
package gaming.mobile;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class WrappedErrorCallback implements SimpleHttp.FailListener {
    public final SimpleHttp.FailListener failListener;
    @Override
    public final void onFail(int i, String str) {
        SimpleHttp.FailListener listener = this.failListener;
        if (listener != null) {
            listener.onFail(i, str);
        }
    }


    public WrappedErrorCallback(SimpleHttp.FailListener failListener2) {
        this.failListener = failListener2;
    }
}
