/*
 * Failure listener that forwards code and message to a wrapped listener and does nothing when that
 * delegate is null, so an optional listener can be passed.
 */
package app.gaming.launch;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NullSafeErrorCallback implements SimpleHttp.FailListener {
    public final SimpleHttp.FailListener delegate;

    public NullSafeErrorCallback(SimpleHttp.FailListener failListener) {
        this.delegate = failListener;
    }

    @Override
    public final void onFail(int i, String str) {
        SimpleHttp.FailListener failListener = this.delegate;
        if (failListener != null) {
            failListener.onFail(i, str);
        }
    }
}
